/*
 * Checks TextCaptcha set to digits only with length 5: the image is 400 px wide, each new bitmap
 * draws a new answer, and isAnswerCorrect accepts only the latest answer, in Latin or Persian
 * digits.
 */
package com.hrm.android.market.core.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCaptchaTest {

    @Test
    public void answerOfTheLastImageIsAcceptedInPersianDigitsAndNothingElse() {
        TextCaptcha captcha = new TextCaptcha(Captcha.NUMBERS_ONLY, 5);
        Bitmap first = captcha.getBitmap();
        assertEquals(400, first.getWidth());
        // Read directly from the field, since the test is in the same package; the second draw
        // replaces it.
        String firstAnswer = captcha.answer;
        captcha.getBitmap();
        String answer = captcha.answer;
        assertEquals(5, answer.length());
        // The answer uses only the digits 1 to 9, never 0.
        assertTrue(answer.matches("[1-9]{5}"));

        StringBuilder persian = new StringBuilder();
        for (char c : answer.toCharArray()) {
            // Maps each digit to the Persian digit at the same index; for example, 3 picks the
            // character at index 3.
            persian.append("۰۱۲۳۴۵۶۷۸۹".charAt(c - '0'));
        }
        assertTrue(captcha.isAnswerCorrect(persian.toString()));
        assertTrue(captcha.isAnswerCorrect(answer));
        assertFalse(captcha.isAnswerCorrect(answer.substring(1)));
        // Two draws can give the same answer by chance, so the first answer is only checked for
        // refusal when it differs.
        if (!firstAnswer.equals(answer)) {
            assertFalse(captcha.isAnswerCorrect(firstAnswer));
        }
    }
}
