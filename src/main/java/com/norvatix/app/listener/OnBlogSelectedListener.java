package com.norvatix.app.listener;

import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;

/**
 * Receives the blog topic or reply that was selected, or the request for the messages; each kind
 * has its own method.
 */
public interface OnBlogSelectedListener {

    void onTopicSelected(BlogTopicBean topic);

    void onReplySelected(BlogReplyBean reply);

    void onMessSelected();
}
