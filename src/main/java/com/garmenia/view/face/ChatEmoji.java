/*
 * Holds one face created by FaceConversionUtil from a line of emoji.txt, with every value set once
 * in the constructor. getCharacter returns the code looked up in message text, and getId returns
 * the picture shown for it.
 */
package com.garmenia.view.face;

/**
 * 表情: its drawable resource id, the code written in the message text (e.g. "[smile]") and the
 * drawable's name.
 */
public class ChatEmoji {

    private int id;
    private String character;
    private String faceName;

    public ChatEmoji(int id, String character, String faceName) {
        this.id = id;
        this.character = character;
        this.faceName = faceName;
    }

    /**
     * The drawable resource id.
     */
    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
