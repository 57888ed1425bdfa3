/*
 * Serializable record of one photo, holding its order id, the file ids for thumbnail and full
 * size, local paths for both, and a new-picture flag. All strings start empty and the flag starts
 * false.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

import java.io.Serializable;

public class Photo implements Serializable {
    /**
     * A fixed id keeps serialized forms compatible with each other, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -721508621238499817L;
    private String id = "";
    private String small_pic = "";
    private String large_pic = "";
    private String ThumbnailPath = "";
    private String PicPath = "";
    private boolean isNewPic = false;

    public Photo() {

    }

    /**
     * The second argument is stored as the thumbnail file id, which getThumbnailFileid returns.
     * The third argument becomes the full-size file id.
     */
    public Photo(String id, String Thumbnail,
                 String large_pic) {
        this.id = id;
        this.small_pic = Thumbnail;
        this.large_pic = large_pic;
    }

    /**
     * The order value is kept in the id field, and the constructor sets the same field.
     */
    public void setOrder(String id) {
        this.id = id;
    }

    public String getOrder() {
        return this.id;
    }

    public void setThumbnailFileid(String fileid) {
        this.small_pic = fileid;
    }

    public String getThumbnailFileid() {
        return this.small_pic;
    }

    public void setPicFileid(String id) {
        this.large_pic = id;
    }

    public String getPicFileid() {
        return this.large_pic;
    }

    public void setThumbnailPath(String path) {
        this.ThumbnailPath = path;
    }

    public String getThumbnailPath() {
        return this.ThumbnailPath;
    }

    public void setPicPath(String path) {
        this.PicPath = path;
    }

    public String getPicPath() {
        return this.PicPath;
    }

    public void setNewPic(boolean isNewPic) {
        this.isNewPic = isNewPic;
    }

    public boolean isNewPic() {
        return this.isNewPic;
    }

}
