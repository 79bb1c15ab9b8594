/*
 * Pairs a text string with a Boolean flag; the constructor takes the flag first.
 */
package com.pelnotra.model;

public class FlaggedText {
    public String text;
    public Boolean flag;

    public FlaggedText(Boolean selected, String textS) {
        text = textS;
        flag = selected;
    }
}
