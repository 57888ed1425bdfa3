/*
 * Fills one search-result list with two sections: matching users first, then matching books, each
 * led by a label row. setDatas fills or extends the two lists. getCount, getItemViewType and
 * getItem each work out the same flat layout from the two list sizes, so they must change together
 * when a section is added or reordered. getView picks one of three row layouts by type code and
 * colors the first match of the search key in the name. It also wires taps to open a user's home
 * page or a book's detail screen.
 */
package com.garmenia.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.and.base.view.CircleImageView;
import com.garmenia.reader.MyApplication;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.BookListBean;
import com.garmenia.reader.abase.bean.SearchUserBean;
import com.garmenia.reader.abase.utils.ImageLoadOptions;
import com.garmenia.reader.abase.views.SquareImageView;
import com.garmenia.reader.ui.BookDetailActivity;
import com.garmenia.reader.ui.BookDetailChangeActivity;
import com.garmenia.reader.ui.PersonHomeActivity;
import com.garmenia.reader.utils.TextUtil;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索adapter
 */
public class SearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Users and books are kept in separate lists. The section arithmetic below maps each list
     * position onto one of them.
     */
    private List<SearchUserBean> userBeen = new ArrayList<>();
    private List<BookListBean> bookBean = new ArrayList<>();
    /**
     * Key that is colored inside names; an empty key turns the coloring off. It is read only in
     * getView, so a new key appears on the next redraw.
     */
    private String searchKey = "";

    public SearchAdapter(Context pContext) {
        mContext = pContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * A refresh empties both sections before adding; otherwise the new results are appended. A
     * null list leaves its section as it was. The final notify redraws rows with whatever key
     * setSearchKey stored, so set the key before calling this.
     */
    public void setDatas(boolean isRefresh, List<SearchUserBean> users, List<BookListBean> books) {
        if (isRefresh) {
            bookBean.clear();
            userBeen.clear();
        }
        if (users != null) userBeen.addAll(users);
        if (books != null) bookBean.addAll(books);
        notifyDataSetChanged();
    }

    public void setSearchKey(String key) {
        searchKey = key;
    }

    /**
     * Each non-empty section adds one label row. Example: 3 users and 2 books give 3 + 2 + 2 = 7
     * rows; 0 users and 2 books give 3; both empty give 0, so no label is shown.
     */
    @Override
    public int getCount() {
        if (bookBean.size() == 0 && userBeen.size() == 0) {
            return 0;
        } else if (bookBean.size() == 0 && userBeen.size() != 0) {
            return userBeen.size() + 1;
        } else if (bookBean.size() != 0 && userBeen.size() == 0) {
            return bookBean.size() + 1;
        } else {
            return bookBean.size() + userBeen.size() + 2;
        }
    }

    /**
     * Type codes are 1 for a label, 2 for a user and 3 for a book. The code is -1 only when both
     * lists are empty, and then getCount is 0. With 3 users and 2 books, positions 0 and 4 are
     * labels, 1 to 3 are users and 5 to 6 are books.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (userBeen.size() != 0 || bookBean.size() != 0) {
            if (userBeen.size() > 0 && bookBean.size() == 0) {
                type = position == 0 ? 1 : 2;
            } else if (userBeen.size() == 0 && bookBean.size() > 0) {
                type = position == 0 ? 1 : 3;
            } else if (userBeen.size() > 0 && bookBean.size() > 0) {
                if (position == 0 || position == userBeen.size() + 1) {
                    type = 1;
                } else if (position > 0 && position <= userBeen.size()) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        return type;
    }

    /**
     * Uses the same layout as getItemViewType. Label rows yield null, so callers must check the
     * result before casting or using it.
     */
    @Override
    public Object getItem(int position) {
        Object object = null;
        if (userBeen.size() != 0 || bookBean.size() != 0) {
            if (userBeen.size() > 0 && bookBean.size() == 0) {
                if (position != 0) {
                    object = userBeen.get(position - 1);
                }
            } else if (userBeen.size() == 0 && bookBean.size() > 0) {
                if (position != 0) {
                    object = bookBean.get(position - 1);
                }
            } else if (userBeen.size() > 0 && bookBean.size() > 0) {
                if (position == 0 || position == userBeen.size() + 1) {
                    object = null;
                } else {
                    if (position > 0 && position <= userBeen.size()) {
                        object = userBeen.get(position - 1);
                    } else {
                        // Skips the user label, the users and the book label. With 3 users,
                        // position 5 gives book index 5 - (3 + 1 + 1) = 0.
                        object = bookBean.get(position - (userBeen.size() + 1 + 1));
                    }
                }
            }
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so a row's id shifts when rows are added above it.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        View view = converView;
        // Three layouts share this list, so a recycled view may come from another row kind. Each
        // case reuses the view only when its tag holds that case's holder; otherwise it inflates
        // its own layout.
        switch (getItemViewType(position)) {
            case 1: {
                LabelHolder holder;
                if (view == null || !(view.getTag() instanceof LabelHolder)) {
                    holder = new LabelHolder();
                    view = layoutInflater.inflate(R.layout.adapter_search_item_label, null);
                    holder.tv_tabel = (TextView) view.findViewById(R.id.tv_label);
                    holder.view = view.findViewById(R.id.v_db);
                    view.setTag(holder);
                } else {
                    holder = (LabelHolder) view.getTag();
                }
                // Position 0 is the first label: it names users when any exist, books otherwise,
                // and hides its top divider. Any other label row is the book label after the user
                // section, and it shows the divider.
                if (position == 0) {
                    holder.view.setVisibility(View.GONE);
                    if (userBeen.size() == 0) {
                        holder.tv_tabel.setText("书籍");
                    } else {
                        holder.tv_tabel.setText("用户");
                    }
                } else {
                    holder.view.setVisibility(View.VISIBLE);
                    holder.tv_tabel.setText("书籍");
                }
            }
            break;
            case 2: {
                UserHolder holder;
                if (view == null || !(view.getTag() instanceof UserHolder)) {
                    holder = new UserHolder();
                    view = layoutInflater.inflate(R.layout.adapter_search_item_user, null);
                    holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
                    holder.tv_Nick = (TextView) view.findViewById(R.id.tv_nickName);
                    view.setTag(holder);
                } else {
                    holder = (UserHolder) view.getTag();
                }

                final SearchUserBean userBean = (SearchUserBean) getItem(position);
                if (userBean != null) {
                    // Only the first match is colored. Example: name "abab" with key "ab" gives
                    // index 0, so characters 0 to 1 are colored and the second "ab" stays plain.
                    if (!TextUtils.isEmpty(searchKey) && userBean.getUser_name().contains(searchKey)) {
                        int index = userBean.getUser_name().indexOf(searchKey);
                        if (index >= 0) {
                            SpannableString spannableString = new SpannableString(userBean.getUser_name());
                            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.topic_color)), index, index + searchKey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            holder.tv_Nick.setText(spannableString);
                        } else {
                            holder.tv_Nick.setText(userBean.getUser_name());
                        }
                    } else {
                        holder.tv_Nick.setText(userBean.getUser_name());
                    }
                    // The avatar is loaded by the image loader into the reused view, using the
                    // shared avatar options.
                    ImageLoader.getInstance().displayImage(userBean.getSmall_avatar(), holder.civ_head, ImageLoadOptions.getInstance().getAvatarOption());
                }

                // The listener is set again on every bind, so a recycled row opens the user it
                // shows now, not the one it held before.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PersonHomeActivity.class);
                        intent.putExtra("user_id", userBean.getUser_id());
                        mContext.startActivity(intent);
                    }
                });
            }
            break;
            case 3: {
                BookHolder holder;
                if (view == null || !(view.getTag() instanceof BookHolder)) {
                    holder = new BookHolder();
                    view = layoutInflater.inflate(R.layout.adapter_search_item_book, null);
                    holder.siv_conver = (SquareImageView) view.findViewById(R.id.iv_conver);
                    holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                    holder.tv_biref = (TextView) view.findViewById(R.id.tv_brief);
                    holder.tv_user = (TextView) view.findViewById(R.id.tv_author);
                    holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
                    view.setTag(holder);
                } else {
                    holder = (BookHolder) view.getTag();
                }

                final BookListBean bookListBean = (BookListBean) getItem(position);
                if (bookListBean != null) {
                    // The cover is loaded as a bitmap with Glide into the square image view.
                    Glide.with(mContext).load(bookListBean.getCover_url()).asBitmap().into(holder.siv_conver);

                    if (!TextUtils.isEmpty(searchKey) && bookListBean.getName().contains(searchKey)) {
                        // Example: name "abc" with key "b" gives index 1. The shown text is 《abc》,
                        // so the span runs from 2 to 3 and covers just the b.
                        int index = bookListBean.getName().indexOf(searchKey);
                        if (index >= 0) {
                            SpannableString spannableString = new SpannableString("《" + bookListBean.getName() + "》");
                            // the leading bracket shifts the name by one character
                            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.topic_color)), index + 1, index + 1 + searchKey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            holder.tv_name.setText(spannableString);
                        } else {
                            holder.tv_name.setText("《" + bookListBean.getName() + "》");
                        }
                    } else {
                        holder.tv_name.setText("《" + bookListBean.getName() + "》");
                    }

                    holder.tv_biref.setText(bookListBean.getRemark());
                    holder.tv_user.setText(bookListBean.getUser_name());
                    // The distance is formatted by TextUtil and prefixed with "距我".
                    holder.tv_distance.setText("距我" + TextUtil.distanceFormat(bookListBean.getDistance()));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A book whose owner id differs from the app's uid opens
                        // BookDetailChangeActivity; the user's own book opens BookDetailActivity.
                        // Both screens receive the same "bookId" extra.
                        if (bookListBean.getUser_id() != Integer.valueOf(MyApplication.getApplication().getUid())) {
                            Intent intent = new Intent(mContext, BookDetailChangeActivity.class);
                            intent.putExtra("bookId", bookListBean.getBook_id());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, BookDetailActivity.class);
                            intent.putExtra("bookId", bookListBean.getBook_id());
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            break;
        }
        return view;
    }


    /**
     * Holders are stored in the view tag, and their class is what getView checks to tell which
     * layout a recycled view carries.
     */
    private class LabelHolder {
        /**
         * Divider above the label, hidden on the first label row.
         */
        private View view;
        private TextView tv_tabel;
    }

    private class UserHolder {
        private CircleImageView civ_head;
        private TextView tv_Nick;
    }

    private class BookHolder {
        private SquareImageView siv_conver;
        private TextView tv_name;
        private TextView tv_biref;
        private TextView tv_user;
        private TextView tv_distance;
    }
}
