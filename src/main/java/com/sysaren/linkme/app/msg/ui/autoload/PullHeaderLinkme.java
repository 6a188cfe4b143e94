/*
 * Header view for a pull-to-refresh list whose animations are driven by setState. In the normal
 * state the logo fades and grows in while sliding down. In the refreshing state the logo is hidden
 * and five letter icons pulse in a staggered wave that repeats. In the finished state pending
 * pulses are cancelled and the logo fades out upward. One Handler schedules every staggered pulse
 * and restart, so clearing it stops the wave; the caller sets the revealed size through
 * setVisiableHeight, and mState is written only after each setState dispatch.
 */
package com.sysaren.linkme.app.msg.ui.autoload;

import android.animation.Animator;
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

public class PullHeaderLinkme extends LinearLayout {

    /** 正常状态 */
    public final static int STATE_NORMAL = 0;
    /** 上拉但未至刷新距离 */
    public final static int STATE_READY = 1;
    /** 已松开开始刷新 */
    public final static int STATE_REFRESHING = 2;
    /** 刷新完成 */
    public final static int STATE_REFRESHING_FINISH = 3;
    
    private final static int MAX_ICON_TRANSLATION_DIST = 40;

    /**
     * Logo animators, replaced on every pull or completion; only the alpha one gets a duration and
     * a listener.
     */
    private ObjectAnimator animAlpha;
    private ObjectAnimator animScaleX;
    private ObjectAnimator animScaleY;
    private ObjectAnimator animTranslationY;
    
    /**
     * Letter-pulse animators, overwritten by each pulse, so they refer to the letter started most
     * recently.
     */
    private ObjectAnimator scaleXUp;
    private ObjectAnimator scaleYUp;
    private ObjectAnimator scaleXDown;
    private ObjectAnimator scaleYDown;
    
    /**
     * Pull animation set, kept so that the next pull or the refreshing wave can cancel it.
     */
    private AnimatorSet pullRefreshSet;
    private AnimatorSet refreshOkSet;
    private AnimatorSet refreshingSet;

    private ImageView ivTxtL;
    private ImageView ivTxtN;
    private ImageView ivTxtK;
    private ImageView ivTxtWifi;
    private ImageView ivSmile;

    // 状态标志
    private int mState = STATE_NORMAL;
    // 刷新状态Container
    private LinearLayout mContainer;
    // 刷新loading
    private ImageView mIconLinkme;
    
    private RelativeLayout rlTextIcon;
    
    /**
     * Must be set before initView runs: true creates the container with height 0 instead of 104
     * dp.
     */
    private boolean isEmpty = false;
    
    private Handler handler;
    
    public PullHeaderLinkme(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // The no-argument Handler posts to the looper of the thread building the view; every
        // delayed pulse and wave restart goes through it.
        handler = new Handler();
    }
    
    public PullHeaderLinkme(Context context, boolean isEmpty) {
        super(context);
        this.isEmpty = isEmpty;
        initView(context);
        handler = new Handler();
    }
    
    private void initView(Context context) {
        // Inflated without a parent, so the layout params below decide its size.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.pull_scrollview_head_linkme, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, isEmpty?0:UiUtil.dip2px(context, 104));
        addView(mContainer, lp);
        // Keeps the container at the bottom edge whenever this view is taller than it.
        setGravity(Gravity.BOTTOM);
        
        // These lookups search this view's children, so they work only after the addView above.
        rlTextIcon = (RelativeLayout) findViewById(R.id.rl_txt_icon);
        mIconLinkme = (ImageView) findViewById(R.id.iv_pull_refresh_linkme);
        
        ivTxtL = (ImageView) findViewById(R.id.iv_l);
        ivTxtN = (ImageView) findViewById(R.id.iv_n);
        ivTxtK = (ImageView) findViewById(R.id.iv_k);
        ivTxtWifi = (ImageView) findViewById(R.id.iv_wifi);
        ivSmile = (ImageView) findViewById(R.id.iv_smile);
    }
    
    /**
     * Starts one wave, with letters pulsing at 0, 150, 300, 450 and 600 ms, each pulse lasting 300
     * ms. The pull set is cancelled first so the logo stops animating before it is hidden.
     */
    private void logoRefreshing() {
        if (pullRefreshSet != null) {
            pullRefreshSet.cancel();
            pullRefreshSet = null;
        }
        mIconLinkme.setVisibility(View.INVISIBLE);
        rlTextIcon.setVisibility(View.VISIBLE);
        setRefreshScaleAnimator(ivTxtL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshScaleAnimator(ivTxtN);
            }
        }, 150);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshScaleAnimator(ivTxtK);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshScaleAnimator(ivTxtWifi);
            }
        }, 450);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshScaleAnimator(ivSmile);
            }
        }, 600);
    }
    
    /**
     * 上拉 下拉动画    重用
     */
    private void pullToRefresh(float slopY) {
        mIconLinkme.setVisibility(View.VISIBLE);
        rlTextIcon.setVisibility(View.INVISIBLE);
        animAlpha = ObjectAnimator.ofFloat(mIconLinkme, "alpha", 0f, 1.0f);
        animScaleX = ObjectAnimator.ofFloat(mIconLinkme, "scaleX", 0.2f, 1.0f);
        animScaleY = ObjectAnimator.ofFloat(mIconLinkme, "scaleY", 0.2f, 1.0f);
        animTranslationY = ObjectAnimator.ofFloat(mIconLinkme, "translationY", 0.0f, UiUtil.dip2px(getContext(), 20.0f));
        animAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted: the set may not be cancelled from inside its own animator's callback.
                // The set is taken now, so a later pull's set is not cancelled.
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
            public void onAnimationCancel(Animator animation) {
            }
        });
        animAlpha.setDuration(300);
        // Each pull gets a new set, since play() on a kept set would keep adding the animators of
        // earlier pulls.
        if(pullRefreshSet != null){
            pullRefreshSet.cancel();
        }
        pullRefreshSet = new AnimatorSet();
        pullRefreshSet.play(animAlpha).with(animScaleX).with(animScaleY).with(animTranslationY);
        pullRefreshSet.start();
    }
    
    private void refreshComplete() {
        // Dropping every queued message cancels letters not yet started and any pending restart of
        // the wave.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        rlTextIcon.setVisibility(View.INVISIBLE);
        mIconLinkme.setVisibility(View.VISIBLE);
        // Mirrors the pull animation: the logo fades out, shrinks to 20 percent and slides 20 dp
        // up, with the alpha running 500 ms.
        animAlpha = ObjectAnimator.ofFloat(mIconLinkme, "alpha", 1.0f, 0f);
        animScaleX = ObjectAnimator.ofFloat(mIconLinkme, "scaleX", 1.0f, 0.2f);
        animScaleY = ObjectAnimator.ofFloat(mIconLinkme, "scaleY", 1.0f, 0.2f);
        animTranslationY = ObjectAnimator.ofFloat(mIconLinkme, "translationY", 0.0f, -UiUtil.dip2px(getContext(), 20.0f));
        animAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The logo stays invisible with its end alpha and scale until the next pull, whose
                // animators set explicit start values.
                mIconLinkme.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animAlpha.setDuration(500);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animAlpha).with(animScaleX).with(animScaleY).with(animTranslationY);
        animSet.start();
    }
    
    /**
     * Pulses one view: it grows from 1.0 to 1.3 linearly in 150 ms, then shrinks back with
     * deceleration in 150 ms. A null view is skipped.
     */
    private void setRefreshScaleAnimator(final ImageView iv) {
        if(iv != null){
            AnimatorSet animSet = new AnimatorSet();
            scaleXUp = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 1.3f);
            scaleYUp = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 1.3f);
            scaleXUp.setDuration(150);
            scaleXUp.setInterpolator(new LinearInterpolator());
            scaleYUp.setDuration(150);
            scaleYUp.setInterpolator(new LinearInterpolator());
            animSet.play(scaleXUp).with(scaleYUp);
            scaleXDown = ObjectAnimator.ofFloat(iv, "scaleX", 1.3f, 1.0f);
            scaleYDown = ObjectAnimator.ofFloat(iv, "scaleY", 1.3f, 1.0f);
            scaleXDown.setDuration(150);
            scaleXDown.setInterpolator(new DecelerateInterpolator());
            scaleYDown.setDuration(150);
            scaleYDown.setInterpolator(new DecelerateInterpolator());
            animSet.play(scaleXDown).with(scaleYDown);
            // Chains the shrink pair after the grow pair; both grow animators last 150 ms, so
            // keying on scaleXUp alone is enough.
            animSet.play(scaleXDown).after(scaleXUp);
            animSet.start();

            // Only the last letter restarts the sequence. Its shrink ends near 900 ms, and
            // logoRefreshing runs again 500 ms later, so the wave repeats until the state leaves
            // STATE_REFRESHING.
            if (iv == ivSmile) {
                Lg.d("iv == ivSmile");
                scaleXDown.addListener(new Animator.AnimatorListener() {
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
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the refreshing wave with the view: drops the queued letters and restarts, and the
        // restart that the last letter's shrink would post.
        handler.removeCallbacksAndMessages(null);
        // scaleXDown holds the shrink of the most recent pulse, which carries the restart listener
        // when that pulse was the last letter.
        if (scaleXDown != null) {
            scaleXDown.removeAllListeners();
        }
    }

    public int getVisiableHeight() {
        // The container's layout height, as last set through setVisiableHeight or else the initial
        // 0 or 104 dp.
        return mContainer.getLayoutParams().height;
    }
    
    /**
     * 根据新状态播放对应动画：正常状态显示图标淡入放大，刷新中字母依次缩放循环，刷新完成图标淡出缩小
     */
    public void setState(int state , float rate) {
        // STATE_READY and unknown values play no animation but are still stored; each repeated
        // STATE_NORMAL call restarts the pull animation.
        switch (state) {
            case STATE_NORMAL:     
                pullToRefresh(rate);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                }
                break;
            case STATE_REFRESHING:
                logoRefreshing();
                break;
            case STATE_REFRESHING_FINISH:
                refreshComplete();
                break;
            default:
                break;
        }

        // Written after the dispatch, so the animation methods run while mState still holds the
        // previous state. The restart check reads it only when a shrink ends, about 900 ms into a
        // wave, by which time it holds the new state.
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // A negative height would be read as a layout constant such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2), so it is clamped to 0, which hides the header.
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        // Setting the params again requests a new layout at the new height.
        mContainer.setLayoutParams(lp);
    }
}
