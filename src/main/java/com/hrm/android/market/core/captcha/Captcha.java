/*
 * Holds a captcha image and its expected answer, both of which subclasses generate.
 * isAnswerCorrect converts Persian digits in the user's input to ASCII and then compares the
 * result exactly with the stored answer.
 */
package com.hrm.android.market.core.captcha;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

public class Captcha {
    public static final int LETTERS_ONLY = 1;
    public static final int NUMBERS_AND_LETTERS = 0;
    public static final int NUMBERS_ONLY = 2;
    protected String answer = "";
    protected int width = 400;
    protected int height = 200;
    protected int x = 0;
    protected int y = 0;
    protected Bitmap bitmap;
    protected static List<Integer> usedColors;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        // Values of zero or less are ignored, which keeps the current width (400 by default).
        if (width > 0) {
            this.width = width;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        if (height > 0) {
            this.height = height;
        }
    }

    public boolean isAnswerCorrect(String answer) {
        Log.d("reCaptcha1", "isAnswerCorrect, answer = " + answer);
        String answerEn = this.toEnglishDigits(answer);
        // The comparison is exact and case sensitive, so the default empty answer matches only
        // empty input.
        return this.answer.equals(answerEn);
    }

    // Replaces Persian digits with their ASCII counterparts
    private String toEnglishDigits(String input) {

        char[] numbers = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        String tmp = input;
        char[] inputArray = input.toCharArray();

        Log.d("toEnglishUnicode", "before: " + tmp);
        for (char ch : inputArray) {
            // The position of ch in the Persian digit string is its digit value, so index 3 maps
            // to numbers[3], which is '3'.
            int index = "۰۱۲۳۴۵۶۷۸۹".indexOf(Character.toString(ch));
            if (-1 != index) {
                Log.d("toEnglishUnicode", "index: " + index + " , ch: " + ch + " , numbers[" + index + "] = " + numbers[index]);
                // replace converts every occurrence of ch at once, so later repeats of the same
                // digit are already done.
                tmp = tmp.replace(ch, numbers[index]);
            }
        }
        Log.d("toEnglishUnicode", "after: " + tmp);
        return tmp;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
