/*
 * Serializable card record holding question, answer, hint and comment texts, a title, subtitle and
 * author, and a list of pin Integers. It also holds Integer values for body region, bookmark and
 * quiz group. Equality rests on the ordinal alone.
 */
package com.dalsabex.prometheus.core.model;

import com.dalsabex.prometheus.core.quiz.QuizGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class Card implements Serializable
{
  public Integer bookmarked;
  public Integer quizGroup;
  public Integer ordinal;
  public String textAnswer;
  public String textQuestion;
  public Integer bodyRegion;
  public ArrayList<Integer> pinSet;
  public String textHint;
  public String textComment;
  public String title;
  public String subtitle;
  public String author;
  public Integer uniquePinsPerCard;

  /**
   * Every field other than quizGroup stays null until set, including pinSet.
   */
  public Card()
  {
    // New cards start in QUIZ_GROUP_FALSE.
    this.quizGroup = QuizGroup.QUIZ_GROUP_FALSE.getValue();
  }

  @Override
  public boolean equals(Object obj)
  {
    if( obj == null )
    {
      return false;
    }
    else if( obj.getClass() != Card.class )
    {
      return false;
    }
    else if( this.ordinal.equals(((Card)obj).ordinal) )
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return "LKACard [ordinal=" + ordinal + ", bookmarked=" + bookmarked + ", flags=" + quizGroup + ", uniquePinsPerCard=" + uniquePinsPerCard + ",textAnswer=" + textAnswer
        + ", textQuestion=" + textQuestion + ", textHint=" + textHint + ", textComment=" + textComment + ", title=" + title + ", subtitle=" + subtitle
        + ", author=" + author + ", pinSet=" + pinSet + ", bodyRegion=" + bodyRegion + "]";
  }
}
