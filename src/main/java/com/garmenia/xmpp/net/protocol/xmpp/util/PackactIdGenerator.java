/*
 * Single shared generator that draws every character uniformly from 62 digits and letters using
 * one java.util.Random; the lazy instance getter and getPackactId are both synchronized, so
 * threads share the instance and its Random.
 */
package com.garmenia.xmpp.net.protocol.xmpp.util;

import java.util.Random;

/**
 * 报文id生成器 (单例): random ids of letters and digits.
 */
public class PackactIdGenerator {

    private static PackactIdGenerator generator;

    private final char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    private final Random random = new Random();

    private PackactIdGenerator() {
    }

    public static synchronized PackactIdGenerator getPackactIdGenerator() {
        if (generator == null) {
            generator = new PackactIdGenerator();
        }
        return generator;
    }

    public synchronized String getPackactId(int len) {
        // A len of 0 gives an empty string, and a negative len throws NegativeArraySizeException.
        char[] id = new char[len];
        for (int i = 0; i < len; i++) {
            id[i] = numbersAndLetters[random.nextInt(numbersAndLetters.length)];
        }
        return new String(id);
    }
}
