/*
 * Collects ArticleEntry objects in the order addArticle is called, behind a public title that
 * isDefaultTheme reads.
 */
package com.melvarex.model;

import com.melvarex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme of an issue's table of contents and its articles. The theme with no title is the
 * default one: its articles are listed without a header.
 */
public class IssueTableOfContentsTheme {

    /**
     * Public and set directly after construction; isDefaultTheme reads it on every call, so
     * changing it changes the answer.
     */
    public String themeTitle;

    private final List<ArticleEntry> articlesList = new ArrayList<>();

    public IssueTableOfContentsTheme() {
    }

    public void addArticle(ArticleEntry article) {
        articlesList.add(article);
    }

    public List<ArticleEntry> getArticlesList() {
        // The live list; adding to it directly has the same effect as addArticle.
        return articlesList;
    }

    public boolean isDefaultTheme() {
        return Utils.isEmptyString(themeTitle);
    }

    public static class ArticleEntry {

        public String title;
        public String description;

        public ArticleEntry() {
        }
    }
}
