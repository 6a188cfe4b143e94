/*
 * Header view for a pull-to-refresh list that plays icon animations according to the state a
 * caller passes to setState. The caller sizes it through setVisiableHeight. NORMAL grows and fades
 * in the pull icon. REFRESHING hides that icon and pulses four other icons in a staggered wave
 * that repeats. REFRESHING_FINISH shrinks, fades and lifts the pull icon, then cancels every set.
 * The wave repeats through a Handler post from the top icon's shrink, so mState, dataRefreshOk and
 * the handler's queue together decide when it stops.
 */
package com.sysaren.linkme.app.msg.ui.autoload;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.msg.R;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class PullHeaderWifi extends LinearLayout {

    /**
     * State codes passed to setState. Only NORMAL, REFRESHING and REFRESHING_FINISH start an
     * animation; READY only updates mState.
     */
    public final static int STATE_NORMAL = 0;

    public final static int STATE_READY = 1;

    public final static int STATE_REFRESHING = 2;

    public final static int STATE_REFRESHING_FINISH = 3;

    private LinearLayout mContainer;

    private ImageView mIconWifi;

    private RelativeLayout rlTextIcon;

    /**
     * Sets for the finish animation, the four wave icons and the pull animation. Each is cancelled
     * and replaced by a new set before reuse, and cancelAnimationSet ends them all.
     */
    private AnimatorSet refreshOkSet, refreshWifi, refreshWifiTop, refreshWifiBottom, refreshWifiMiddle,
            pullRefreshSet;

    private ObjectAnimator animAlpha, animScaleX, animScaleY;

    /**
     * setRefreshScaleAnimator overwrites these on every icon, and the top icon is built last, so
     * after a round scaleXDown holds the top icon's shrink, the one onDetachedFromWindow strips.
     */
    private ObjectAnimator scaleXUp, scaleXDown, scaleYUp, scaleYDown, animTranslationY;

    /**
     * Set true when the finish animation ends and false when refreshing starts. It is read only
     * when the top icon's animators are built, to decide whether that round schedules the next.
     */
    private boolean dataRefreshOk = false;

    private ImageView ivWifi, ivWifiBottom, ivWifiMiddle, ivWifiTop;

    /**
     * Halved with integer division to 20 before UiUtil.dip2px, giving the pull icon's downward
     * travel and the finish animation's upward travel.
     */
    private static final int MAX_ICON_TRANSLATION_DIST = 40;

    /**
     * Written after the switch in setState, so the animation methods still see the previous state
     * while they run, and only later callbacks see the new one.
     */
    private int mState = STATE_NORMAL;

    private boolean isEmpty = false;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that builds the
     * view. It carries the wave's next round and the pull set's deferred cancel.
     */
    private Handler handler;

    /**
     * isEmpty stays false here, so the container starts at UiUtil.dip2px of 104.
     */
    public PullHeaderWifi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        handler = new Handler();
    }

    public PullHeaderWifi(Context context, boolean isEmpty) {
        super(context);
        // Must be set before initView, which reads it to choose the container height.
        this.isEmpty = isEmpty;
        initView(context);
        handler = new Handler();
    }

    /**
     * 取消动画方法
     */
    private void cancelAnimationSet() {
        // Cancels every set and strips its listeners so none runs or reports further; called from
        // the finish animation's end.
        if (refreshWifiTop != null) {
            refreshWifiTop.cancel();
            refreshWifiTop.removeAllListeners();
        }
        if (refreshWifiMiddle != null) {
            refreshWifiMiddle.cancel();
            refreshWifiMiddle.removeAllListeners();
        }

        if (refreshWifiBottom != null) {
            refreshWifiBottom.cancel();
            refreshWifiBottom.removeAllListeners();
        }

        if (refreshWifi != null) {
            refreshWifi.cancel();
            refreshWifi.removeAllListeners();
        }

        if (refreshOkSet != null) {
            refreshOkSet.cancel();
            refreshOkSet.removeAllListeners();
        }

        if (pullRefreshSet != null) {
            pullRefreshSet.cancel();
            pullRefreshSet.removeAllListeners();
        }
    }

    private void initView(Context context) {
        // Inflated without a parent, then added with height 0 when isEmpty, else UiUtil.dip2px of
        // 104. Bottom gravity keeps it against the lower edge as setVisiableHeight changes the
        // height.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_scrollview_head_wifi, null);
        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.isEmpty ? 0 : UiUtil.dip2px(context, 104));
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups search this view's children, so they only succeed after addView has run.
        rlTextIcon = (RelativeLayout) findViewById(R.id.rl_txt_icon);
        ivWifiTop = (ImageView) findViewById(R.id.iv_wifi_top);
        ivWifiMiddle = (ImageView) findViewById(R.id.iv_wifi_middle);
        ivWifiBottom = (ImageView) findViewById(R.id.iv_wifi_bottom);
        ivWifi = (ImageView) findViewById(R.id.iv_wifi_logo);
        mIconWifi = (ImageView) findViewById(R.id.iv_pull_refresh_wifi);
    }

    /**
     * logo刷新动画
     */
    private void logoRefreshing() {
        // Runs one round of the wave: each icon gets a fresh set, delayed 0, 150, 300 and 450 ms
        // from the logo up to the top icon. The top icon's round ends at 450 + 150 + 150 = 750 ms,
        // and its listener may post the next round 500 ms later, so rounds start about every 1250
        // ms.
        Lg.d("logoRefreshing");
        if (pullRefreshSet != null) {
            pullRefreshSet.cancel();
            pullRefreshSet = null;
        }
        mIconWifi.setVisibility(View.INVISIBLE);
        rlTextIcon.setVisibility(View.VISIBLE);
        // Fresh sets are needed because setRefreshScaleAnimator adds its animators to the set it
        // is given.
        resetRefreshingAnimationSet();
        setRefreshScaleAnimator(ivWifi, 0, refreshWifi);
        setRefreshScaleAnimator(ivWifiBottom, 150, refreshWifiBottom);
        setRefreshScaleAnimator(ivWifiMiddle, 300, refreshWifiMiddle);
        setRefreshScaleAnimator(ivWifiTop, 450, refreshWifiTop);
    }

    /**
     * 下拉刷新动画
     *
     * @param progress 当前进度
     */
    private void pullToRefresh(final float progress) {
        // The pull icon scales from 0.4 to 1.0, fades from 0.3 to 1.0 and moves down while the
        // icon group is hidden. Only alpha gets an explicit duration; the others keep the animator
        // default.
        mIconWifi.setVisibility(View.VISIBLE);
        rlTextIcon.setVisibility(View.INVISIBLE);
        animAlpha = ObjectAnimator.ofFloat(mIconWifi, "alpha", 0.3f, 1.0f);
        animScaleX = ObjectAnimator.ofFloat(mIconWifi, "scaleX", 0.4f, 1.0f);
        animScaleY = ObjectAnimator.ofFloat(mIconWifi, "scaleY", 0.4f, 1.0f);
        animTranslationY = ObjectAnimator.ofFloat(mIconWifi, "translationY", 0.0f,
                UiUtil.dip2px(getContext(), MAX_ICON_TRANSLATION_DIST / 2));
        animAlpha.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ends the whole set once the alpha animation has finished; posted, as the set may
                // not be cancelled from inside its own animator's callback. The set is taken now,
                // so a later pull's set is not cancelled.
                final AnimatorSet endedSet = pullRefreshSet;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (endedSet != null) {
                            endedSet.cancel();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animAlpha.setDuration(300);

        // Each pull gets a new set, since play() on a kept set would keep adding the animators of
        // earlier pulls.
        if (pullRefreshSet != null) {
            pullRefreshSet.cancel();
        }
        pullRefreshSet = new AnimatorSet();
        pullRefreshSet.play(animAlpha).with(animScaleX).with(animScaleY).with(animTranslationY);
        pullRefreshSet.start();
    }

    /**
     * 刷新完毕动画
     */
    private void refreshComplete() {
        // Drops any queued wave round or deferred pull cancel first, so the wave cannot restart
        // once the finish animation begins.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (refreshOkSet != null) {
            refreshOkSet.cancel();
        }
        refreshOkSet = new AnimatorSet();
        rlTextIcon.setVisibility(View.INVISIBLE);
        mIconWifi.setVisibility(View.VISIBLE);
        // Reverses the pull animation: the icon fades to 0, shrinks to 0.2 and rises by the
        // distance the pull moved it down, with alpha taking 500 ms.
        animAlpha = ObjectAnimator.ofFloat(mIconWifi, "alpha", 1.0f, 0.0f);
        animScaleX = ObjectAnimator.ofFloat(mIconWifi, "scaleX", 1.0f, 0.2f);
        animScaleY = ObjectAnimator.ofFloat(mIconWifi, "scaleY", 1.0f, 0.2f);

        animTranslationY = ObjectAnimator.ofFloat(mIconWifi, "translationY", 0.0f,
                -UiUtil.dip2px(getContext(), MAX_ICON_TRANSLATION_DIST / 2));

        animAlpha.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // From now on, a top-icon round attaches no listener that would schedule another
                // round.
                dataRefreshOk = true;
                // refreshOkSet is playing this animator and may not be cancelled from here.
                refreshOkSet = null;
                cancelAnimationSet();
                // The icon group was hidden above as well, so nothing stays visible until the next
                // pull.
                mIconWifi.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animAlpha.setDuration(500);

        refreshOkSet.play(animAlpha).with(animScaleX).with(animScaleY).with(animTranslationY);
        refreshOkSet.start();
    }

    private void resetRefreshingAnimationSet() {
        // Cancels each wave set that exists and puts an empty one in its place, ready for
        // setRefreshScaleAnimator to fill.
        if (refreshWifiTop != null) {
            refreshWifiTop.cancel();
        }
        refreshWifiTop = new AnimatorSet();
        if (refreshWifiMiddle != null) {
            refreshWifiMiddle.cancel();
        }
        refreshWifiMiddle = new AnimatorSet();

        if (refreshWifiBottom != null) {
            refreshWifiBottom.cancel();
        }
        refreshWifiBottom = new AnimatorSet();
        if (refreshWifi != null) {
            refreshWifi.cancel();
        }
        refreshWifi = new AnimatorSet();
    }

    /**
     * Pulses the given icon up and back down after the delay; on the top icon it
     * schedules the next refreshing round until the data has been refreshed.
     */
    private void setRefreshScaleAnimator(final ImageView iv, int delay, AnimatorSet animSet) {
        // A null icon is skipped, leaving its set empty and unstarted.
        if (iv == null) {
            return;
        }
        // Grow phase: both axes go from 1.0 to 1.3 linearly over 150 ms, after the given delay.
        scaleXUp = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 1.3f);
        scaleYUp = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 1.3f);
        scaleXUp.setDuration(150);
        scaleXUp.setStartDelay(delay);
        scaleXUp.setInterpolator(new LinearInterpolator());
        scaleYUp.setDuration(150);
        scaleYUp.setStartDelay(delay);
        scaleYUp.setInterpolator(new LinearInterpolator());

        animSet.play(scaleXUp).with(scaleYUp);

        scaleXDown = ObjectAnimator.ofFloat(iv, "scaleX", 1.3f, 1.0f);
        scaleYDown = ObjectAnimator.ofFloat(iv, "scaleY", 1.3f, 1.0f);
        scaleXDown.setDuration(150);
        scaleXDown.setInterpolator(new DecelerateInterpolator());
        scaleYDown.setDuration(150);
        scaleYDown.setInterpolator(new DecelerateInterpolator());

        // The Y shrink is tied to the X shrink, and the X shrink follows the X grow, so both axes
        // shrink together right after growing. The shrink has no delay of its own.
        animSet.play(scaleXDown).with(scaleYDown);
        animSet.play(scaleXDown).after(scaleXUp);

        animSet.start();

        Lg.d("dataRefreshOk::" + dataRefreshOk);

        // dataRefreshOk is read here, when the round is built, not when it ends. The listener goes
        // on the top icon's X shrink, the last animator of the round.
        if (!dataRefreshOk && iv == ivWifiTop) {
            Lg.d("iv == ivWifiTop");
            scaleXDown.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A shrink that ends after the refresh finished starts no new round.
                    if (mState != STATE_REFRESHING) {
                        return;
                    }
                    // This is the 500 ms pause between rounds. refreshComplete removes the post if
                    // it is still queued.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            logoRefreshing();
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the refreshing wave with the view: drops a queued round, and the one that the top
        // icon's shrink would post.
        handler.removeCallbacksAndMessages(null);
        if (scaleXDown != null) {
            scaleXDown.removeAllListeners();
        }
    }

    public int getVisiableHeight() {
        // Returns the height stored in the container's layout params, not its measured height.
        return mContainer.getLayoutParams().height;
    }

    /**
     * 设置状态
     */
    public void setState(int state, float progress) {

        // A value matching no case runs no animation but is still stored in mState.
        switch (state) {
            case STATE_NORMAL:
                Lg.d("state_normal::" + progress);
                pullToRefresh(progress);
                break;
            case STATE_READY:
                Lg.d("state_ready::" + progress);
                if (mState != STATE_READY) {
                }
                break;
            case STATE_REFRESHING:
                Lg.d("state_refreshing::" + progress);
                // Cleared before starting, so the top icon keeps looping until the refresh
                // finishes.
                dataRefreshOk = false;
                logoRefreshing();
                break;
            case STATE_REFRESHING_FINISH:
                Lg.d("state_refresh_finish::" + progress);
                refreshComplete();
                break;
        }

        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0. The new height takes effect through setLayoutParams,
        // which requests a new layout.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }
}
