/*
 * Controls a loading overlay found inside a given view: a container holding a progress bar and an
 * optional text. The constructor requires the container and progress views and throws a
 * RuntimeException naming any that are missing. The text view is checked only when a text method
 * is called. show() toggles the container either at once or with an alpha fade.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;

public class LoadingUiHelper
{
    private View mContainerView;

    private ProgressBar mProgressView;

    private TextView mLoadingText;

    public LoadingUiHelper(View containerView)
    {
        mContainerView = containerView.findViewById(R.id.loading_container);
        if (mContainerView != null)
        {
            mProgressView = (ProgressBar) mContainerView.findViewById(R.id.loading_progress);
            mLoadingText = (TextView) mContainerView.findViewById(R.id.loading_text);
        }

        // Missing ids are collected so that one exception lists all of them. If the container is
        // absent, the progress view is never looked up, so both ids are reported.
        String missing = "";
        missing += mContainerView == null ? "'R.id.loading_container' " : "";
        missing += mProgressView == null ? "'R.id.loading_progress' " : "";
        
        if (false == TextUtils.isEmpty(missing))
        {
            
            throw new RuntimeException("Missing view id:" +  missing);
        }
    }

    private void ensureLoadingText()
    {
        if (mLoadingText == null)
            throw new RuntimeException("Missing view id: R.id.loading_text");
    }

    public void setLoadingText(String text)
    {
        ensureLoadingText();

        mLoadingText.setText(text);
    }

    public void setLoadingText(int textResId)
    {
        ensureLoadingText();

        mLoadingText.setText(textResId);
    }

    public void showLoadingText(boolean show)
    {
        ensureLoadingText();
        mLoadingText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showProgress(boolean show)
    {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used for the text and the
        // container.
        mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void show(final boolean show, boolean animate)
    {
        if (true == animate)
        {
            // The container is made visible before the fade so that a fade-in can be seen. When
            // hiding, it is set to GONE only at the end of the animation.
            mContainerView.setVisibility(View.VISIBLE);
            mContainerView.animate().alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
        else
        {
            mContainerView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Alpha is set as well so that a later animated show or hide starts from the matching
            // opacity.
            mContainerView.setAlpha(show?1:0);
        }
    }

}
