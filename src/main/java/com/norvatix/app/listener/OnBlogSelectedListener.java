package com.norvatix.app.listener;

import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;

/**
 * Receives the blog topic or reply that was selected; each kind has its own method.
 */
public interface OnBlogSelectedListener {

    void onTopicSelected(BlogTopicBean topic);

    void onReplySelected(BlogReplyBean reply);
}
