/*
 * Draws a random digit captcha. getBitmap picks the characters, stores them as the answer that
 * Captcha.isAnswerCorrect checks, and paints them one by one in black onto a new white bitmap.
 * Each call builds a new bitmap and a new answer, so the answer to check is always the one from
 * the latest call.
 */
package com.hrm.android.market.core.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import java.io.CharArrayWriter;
import java.security.SecureRandom;
import java.util.Random;

public class TextCaptcha extends Captcha {
    protected int captchaType;
    private int length;

    public TextCaptcha(int width, int height, int captchaType, int length) {
        this.setWidth(width);
        this.setHeight(height);
        this.captchaType = captchaType;
        this.length = length;
    }

    public TextCaptcha(int captchaType, int length) {
        // Passing 0 keeps the 400 by 200 defaults, because the setters ignore sizes that are not
        // positive.
        this(0, 0, captchaType, length);
    }

    /**
     * A length of 0 throws ArithmeticException at the gradient, which divides the width by length.
     */
    @Override
    public Bitmap getBitmap() {
        // Create bitmap
        // ================================================
        LinearGradient lg = new LinearGradient(0, 0, this.getWidth() / length, this.getHeight() / 2, Color.WHITE, Color.WHITE, Shader.TileMode.MIRROR);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        // The gradient runs from white to white, which gives a plain white background.
        backgroundPaint.setShader(lg);

        bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), backgroundPaint);
        // ================================================

        Paint paint = new Paint();
        paint.setDither(true);

        // This is an integer ratio, so 400 by 200 gives 2 and the text size below becomes 40. A
        // width smaller than the height gives 0.
        int fontSize = this.getWidth() / this.getHeight();

        Random random = new SecureRandom();

        CharArrayWriter tempChars = new CharArrayWriter();
        answer = "";
        for (int i = 0; i < length; i++) {
            // r is fixed to NUMBERS_ONLY, so each character is a digit from '1' to '9' and zero
            // never appears.
            int r = NUMBERS_ONLY;
            char rnd = ' ';
            switch (r) {
                case NUMBERS_AND_LETTERS:
                    rnd = (char) ('A' + random.nextInt(26));
                    break;
                case LETTERS_ONLY:
                    rnd = (char) ('a' + random.nextInt(26));
                    break;
                case NUMBERS_ONLY:
                    rnd = (char) ('1' + random.nextInt(9));
                    break;
            }
            tempChars.append(rnd);
            answer += rnd;
        }

        char[] words = tempChars.toCharArray();
        paint.setTextSize(20 * fontSize);
        x = 0;

        for (int i = 0; i < words.length; ++i) {
            // x is a field, reset per call, and grows from character to character. With length 5, each step
            // adds 25 plus a random value from 0 up to below 59.
            x += (40 - length * 3) +
                    (Math.abs(random.nextInt()) % (65 - 1.2 * length));
            // The baseline falls between 60 and 159.
            y = 60 + Math.abs(random.nextInt()) % 100;
            Log.d("this.y > ", "" + y);

            Canvas canvasText = new Canvas(bitmap);

            // Each character is drawn slanted, and then the skew is reset to 0.
            paint.setTextSkewX(-0.25f);
            paint.setColor(Color.BLACK);
            canvasText.drawText(words, i, 1, this.x, this.y, paint);
            paint.setTextSkewX(0.0f);
        }

        return bitmap;
    }
}
