/*
 * Builds the fixed answer lists for the profile questions, with one static factory per topic. Each
 * answer pairs an icon resource with a localized label and a short code string. Every call creates
 * new SurveyAnswer objects, all unselected, so a selection made in one returned array never shows
 * in another. Callers pass the Resources used to resolve the labels, while icons stay as resource
 * ids to be loaded later.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.res.Resources;

import com.ixtarel.ixtarel_app.R;

public class SurveyQuestionSets {
    /**
     * Seven answers coded "0" to "6" in array order, so each code matches its index.
     */
    public static SurveyAnswer[] getDemographicQuestions(Resources resources) {
        SurveyAnswer [] questions = new SurveyAnswer[7];
        questions[0] = new SurveyAnswer(R.drawable.j , resources.getString(R.string.T), false , "0");
        questions[1] = new SurveyAnswer(R.drawable.l , resources.getString(R.string.y), false , "1");
        questions[2] = new SurveyAnswer(R.drawable.s , resources.getString(R.string.N), false , "2");
        questions[3] = new SurveyAnswer( R.drawable.r , resources.getString(R.string.M), false , "3");
        questions[4] = new SurveyAnswer( R.drawable.d , resources.getString(R.string.i), false , "4");
        questions[5] = new SurveyAnswer( R.drawable.c , resources.getString(R.string.h), false , "5");
        questions[6] = new SurveyAnswer( R.drawable.h , resources.getString(R.string.t), false , "6");
        return questions;
    }

    /**
     * Four answers coded "0" to "3", again matching their indexes. Its four icons are the same
     * ones the lifestyle set cycles through.
     */
    public static SurveyAnswer[] getFinancialQuestions(Resources resources) {
        SurveyAnswer [] questions = new SurveyAnswer[4];
        questions[0] = new SurveyAnswer(R.drawable.k , resources.getString(R.string.v), false , "0");
        questions[1] = new SurveyAnswer( R.drawable.m , resources.getString(R.string.w), false ,"1");
        questions[2] = new SurveyAnswer( R.drawable.q , resources.getString(R.string.G), false , "2");
        questions[3] = new SurveyAnswer( R.drawable.t , resources.getString(R.string.Q), false , "3");
        return questions;
    }

    /**
     * Codes start at "1" here, one above the index: questions[0] is "1" and questions[5] is "6",
     * so a code cannot stand in for an index in this set.
     */
    public static SurveyAnswer[] getOccupationQuestions(Resources resources) {
        SurveyAnswer [] questions = new SurveyAnswer[6];
        questions[0] = new SurveyAnswer(R.drawable.o , resources.getString(R.string.J), false , "1");
        questions[1] = new SurveyAnswer( R.drawable.f , resources.getString(R.string.A), false ,"2");
        questions[2] = new SurveyAnswer( R.drawable.i , resources.getString(R.string.n), false ,"3");
        questions[3] = new SurveyAnswer( R.drawable.n , resources.getString(R.string.I), false , "4");
        questions[4] = new SurveyAnswer( R.drawable.a , resources.getString(R.string.e), false , "5");
        questions[5] = new SurveyAnswer( R.drawable.u , resources.getString(R.string.R), false , "6");
        return questions;
    }

    /**
     * Ten answers coded "1" to "10", one above their indexes. The icons repeat the same four in
     * the order k, m, q, t, so answers 0, 4 and 8 share an icon and only their labels tell them
     * apart.
     */
    public static SurveyAnswer[] getLifestyleQuestions(Resources resources) {
        SurveyAnswer [] questions = new SurveyAnswer[10];
        questions[0] = new SurveyAnswer(R.drawable.k , resources.getString(R.string.K), false , "1");
        questions[1] = new SurveyAnswer( R.drawable.m , resources.getString(R.string.j), false , "2");
        questions[2] = new SurveyAnswer( R.drawable.q , resources.getString(R.string.z), false , "3");
        questions[3] = new SurveyAnswer( R.drawable.t , resources.getString(R.string.H), false ,"4");

        questions[4] = new SurveyAnswer( R.drawable.k , resources.getString(R.string.p), false ,"5");
        questions[5] = new SurveyAnswer( R.drawable.m , resources.getString(R.string.o), false , "6");
        questions[6] = new SurveyAnswer( R.drawable.q , resources.getString(R.string.F), false , "7");
        questions[7] = new SurveyAnswer( R.drawable.t , resources.getString(R.string.P), false , "8");

        questions[8] = new SurveyAnswer( R.drawable.k , resources.getString(R.string.k), false ,"9");
        questions[9] = new SurveyAnswer( R.drawable.m , resources.getString(R.string.S), false , "10");
        return questions;
    }

    /**
     * Two answers whose codes are the letters "m" and "f" rather than numbers, unlike every other
     * set here.
     */
    public static SurveyAnswer[] getContactQuestions(Resources resources) {
        SurveyAnswer [] questions = new SurveyAnswer[2];
        questions[0] = new SurveyAnswer(R.drawable.g , resources.getString(R.string.m), false , "m");
        questions[1] = new SurveyAnswer( R.drawable.b , resources.getString(R.string.f), false , "f");
        return questions;
    }

    /**
     * Names eight profile fields; each ordinal follows the declared order, from MAIL at 0 to
     * MARITAL_STATUS at 7.
     */
    public enum ProfileField {
        MAIL,SEX, POSTAL_CODE, BIRTH_DATE, EDUCATION, OCCUPATION, CHILDREN, MARITAL_STATUS
    }
}
