/*
 * Both lists are null rather than empty when the response omits them, and the getters return the
 * stored lists themselves.
 */
package com.garmenia.reader.abase.bean;

import java.util.List;

/**
 * Result of search/keyword: matching books and users.
 */
public class SearchBean {
    private List<BookListBean> book_list;
    private List<SearchUserBean> user_list;

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public List<SearchUserBean> getUser_list() {
        return user_list;
    }
}
