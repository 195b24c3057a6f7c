/*
 * Starts the screen for an article, passing the Article as the intent extra "news" and sliding the
 * new screen in from the right.
 */
package com.telvotra.smxdaily.utils;

import android.app.Activity;
import android.content.Intent;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.activity.DetailsActivity;
import com.telvotra.smxdaily.activity.ImageShowActivity;
import com.telvotra.smxdaily.pojo.Article;

public class ArticleUtil {

    /**
     * Opens an article: "picture" articles in the picture viewer, any other in the article screen.
     */
    public static void goDetailActivity(Activity activity, Article article) {
        // With the literal on the left, a null model opens DetailsActivity and does not throw.
        Class<?> target = "picture".equals(article.getModel()) ? ImageShowActivity.class : DetailsActivity.class;
        Intent intent = new Intent(activity, target);
        intent.putExtra("news", article);
        activity.startActivity(intent);
        // Called after startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
