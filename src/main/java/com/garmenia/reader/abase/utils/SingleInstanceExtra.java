/*
 * Holds one question ID in a lazily created, process-wide object; creation and both accessors are
 * synchronized, so every thread reads the last value set.
 */
package com.garmenia.reader.abase.utils;

public class SingleInstanceExtra {
    private String questionID;
    private static SingleInstanceExtra instance;

    private SingleInstanceExtra() {

    }

    public static synchronized SingleInstanceExtra getInstance() {
        if (instance == null) {
            instance = new SingleInstanceExtra();
        }
        return instance;
    }

    synchronized public String getQuestionID() {
        return questionID;
    }

    synchronized public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }
}
