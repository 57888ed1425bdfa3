/* Stand-in for the private base library's thumbnail position record: where a thumbnail sits on
 * screen, so the picture viewer can grow the picture out of it. */
package com.and.base.view.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class AnimationRect implements Parcelable {

    /** The thumbnail's bounds on screen (empty when it was not laid out). */
    public Rect imageViewEntireRect = new Rect();

    public AnimationRect() {
    }

    /**
     * Records the on-screen bounds of the view. Never null.
     */
    public static AnimationRect buildFromImageView(Context context, ImageView imageView) {
        AnimationRect rect = new AnimationRect();
        if (imageView == null) {
            return rect;
        }
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        rect.imageViewEntireRect.set(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageViewEntireRect, flags);
    }

    public static final Creator<AnimationRect> CREATOR = new Creator<AnimationRect>() {
        @Override
        public AnimationRect createFromParcel(Parcel source) {
            AnimationRect rect = new AnimationRect();
            Rect r = source.readParcelable(Rect.class.getClassLoader());
            if (r != null) {
                rect.imageViewEntireRect = r;
            }
            return rect;
        }

        @Override
        public AnimationRect[] newArray(int size) {
            return new AnimationRect[size];
        }
    };
}
