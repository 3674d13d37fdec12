/*
 * Gson maps each element of the FAQ reply array to one of these: a category name and its "faqs"
 * array of question-and-answer pairs. These are plain reply types, separate from the FAQLevel tree
 * classes.
 */
package com.hrm.android.market.Model.FAQ;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of questions; the call returns a bare JSON array of them.
 */
public class GetFAQ {

    @SerializedName("name")
    @Expose
    public String name;
    /**
     * null when a category has no "faqs" key.
     */
    @SerializedName("faqs")
    @Expose
    public List<Faq> faqs = null;

    public String getName() {
        return name;
    }

    public List<Faq> getFaqs() {
        return faqs;
    }

    /**
     * A question and its answer.
     */
    public static class Faq {

        @SerializedName("question")
        @Expose
        public String question;
        @SerializedName("answer")
        @Expose
        public String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
