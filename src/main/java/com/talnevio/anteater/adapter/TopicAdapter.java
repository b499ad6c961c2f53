/*
 * Renders community post lists in four layouts: plain text, text with thumbnail, banner, and a
 * two-option vote. getItemViewType picks the layout from each post's type and image, and listType
 * 3 forces every row into the plain layout. Vote rows size two bars by each option's share of the
 * votes, using a bar size measured once and cached for later rows. Vote taps are not handled here.
 * Each button carries a TopicVoteDataModel tag that one shared listener posts to RxBus for a
 * subscriber to act on.
 */
package com.talnevio.anteater.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.base.BaseListAdapter;
import com.talnevio.anteater.adapter.base.ViewHolder;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.model.TopicVoteDataModel;
import com.talnevio.anteater.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * Function：社区帖子Adapter
 */
public class TopicAdapter extends BaseListAdapter<TopicModel> {

    /**
     * Value 3 forces the plain layout, and only value 1 sets the last flag of each vote tag to
     * true.
     */
    private int listType; //列表类型
    /**
     * Stays 0 until the first vote row is laid out. While it is 0, convert registers layout
     * callbacks instead of sizing the bars directly.
     */
    private int viewWidth; //投票组件宽度，赋值于第一次渲染，最终赋值ObserverView
    private int viewHeight; //投票组件高度，赋值于第一次渲染，最终赋值ObserverView
    /**
     * One listener serves every vote button and posts the clicked view's tag, so a button's tag
     * must be set before it is made clickable.
     */
    private View.OnClickListener voteClickListener; //投票事件监听

    public TopicAdapter(Context context, int listType, ArrayList<TopicModel> list, int... resIds) {
        super(list, resIds);
        this.listType = listType;

        voteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the TopicVoteDataModel set in convert; the subscriber on the bus applies
                // the vote.
                RxBus.getInstance().post(v.getTag());
            }
        };

    }

    @Override
    public void convert(final ViewHolder holder, TopicModel item, final int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            TextView tvIsTop = holder.findView(R.id.tv_item_bbslist_top);
            TextView tvSubject = holder.findView(R.id.tv_item_bbslist_subject);
            TextView tvNumLike = holder.findView(R.id.tv_item_bbslist_numlike);
            TextView tvNumShow = holder.findView(R.id.tv_item_bbslist_numshow);

            // Visibility is set both ways because rows are reused.
            tvIsTop.setVisibility(item.is_top > 0 ? View.VISIBLE : View.GONE);
            tvSubject.setText(item.subject);
            tvNumShow.setText(item.num_show + "阅读");
            tvNumLike.setText(item.num_like + "赞");
        } else if (itemViewType == 1) {
            TextView tvIsTop = holder.findView(R.id.tv_item_bbslist_image_top);
            TextView tvSubject = holder.findView(R.id.tv_item_bbslist_image_title);
            ImageView imgBitmap = holder.findView(R.id.iv_item_bbslist_image);
            TextView tvNumLike = holder.findView(R.id.tv_item_bbslist_image_numlike);
            TextView tvNumShow = holder.findView(R.id.tv_item_bbslist_image_numshow);

            tvIsTop.setVisibility(item.is_top > 0 ? View.VISIBLE : View.GONE);
            tvSubject.setText(item.subject);
            tvNumShow.setText(item.num_show + "阅读");
            tvNumLike.setText(item.num_like + "赞");
            // The fixed suffix is appended to topic_image as-is.
            ImageLoader.loadWithContext(context,
                    item.topic_image+"@200h_200w_100Q",
                    imgBitmap);
        } else if (itemViewType == 2) {
            ImageView imgBanner = holder.findView(R.id.iv_item_bbslist_banner);
            // The fixed suffix is appended to the banner URL as-is.
            ImageLoader.loadWithContext(context,
                    item.banner+"@60Q",
                    imgBanner);
            TextView tvSubject = holder.findView(R.id.tv_item_bbslist_banner_subject);
            TextView tvNumShow = holder.findView(R.id.tv_item_bbslist_banner_numshow);
            TextView tvNumLike = holder.findView(R.id.tv_item_bbslist_banner_numlike);

            tvSubject.setText(item.subject);
            tvNumShow.setText(item.num_show + "阅读");
            tvNumLike.setText(item.num_like + "赞");
        } else if (itemViewType == 3) {
            TextView tvSubject = holder.findView(R.id.tv_item_bbslist_vote_title);
            TextView tvNumVote = holder.findView(R.id.tv_item_bbslist_vote_count);
            TextView tvInfo1 = holder.findView(R.id.tv_item_bbslist_vote_vote1);
            TextView tvNum1 = holder.findView(R.id.tv_item_bbslist_vote_count1);
            View viewBack1 = holder.findView(R.id.view_item_bbslist_vote_1);
            View viewFront1 = holder.findView(R.id.view_item_bbslist_vote_count1);
            TextView tvSubmit1 = holder.findView(R.id.tv_item_bbslist_vote_submit1);

            TextView tvInfo2 = holder.findView(R.id.tv_item_bbslist_vote_vote2);
            TextView tvNum2 = holder.findView(R.id.tv_item_bbslist_vote_count2);
            View viewBack2 = holder.findView(R.id.view_item_bbslist_vote_2);
            View viewFront2 = holder.findView(R.id.view_item_bbslist_vote_count2);
            TextView tvSubmit2 = holder.findView(R.id.tv_item_bbslist_vote_submit2);

            //数据初始化
            float ratio1;//vote1比例
            float ratio2;//vote2比例

            tvSubject.setText(item.subject);
            // vote_data and vote_info must each hold at least two entries, and only the first two
            // options are shown.
            long vote_data1 = item.vote_data.get(0).count;
            long vote_data2 = item.vote_data.get(1).count;
            long vote_data_all = vote_data1 + vote_data2;
            // Each option's share, or 0 when nobody has voted. Counts 30 and 10 give a total of
            // 40, ratio1 0.75 and ratio2 0.25, so on a 400 px track the bars are 300 and 100 px.
            ratio1 = vote_data_all == 0 ? 0 : (float) vote_data1 / (float) vote_data_all;
            // Checking vote_data2 is enough here, because a non-zero count means a non-zero total.
            ratio2 = vote_data2 == 0 ? 0 : (float) vote_data2 / (float) vote_data_all;

            // Track sizes are unknown before the first layout, so each bar is sized in a one-time
            // global layout callback. The ratios are copied into finals because the callbacks run
            // later.
            if(viewWidth==0){ //第一次渲染，考虑使用ObserverView
                final float finalRatio1 = ratio1;
                final float finalRatio2 = ratio2;

                viewBack1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Both callbacks overwrite the shared cached size with the measured track,
                        // and later binds reuse it.
                        viewWidth = viewBack1.getWidth();
                        viewHeight = viewBack1.getHeight();
                        viewFront1.setLayoutParams(new RelativeLayout.LayoutParams((int) (viewWidth * finalRatio1), viewHeight));
                        // The listener removes itself after its first call so the sizing runs
                        // once. Below API 16 the older method name is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewBack1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            viewBack1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                viewBack2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewWidth = viewBack2.getWidth();
                        viewHeight = viewBack2.getHeight();
                        viewFront2.setLayoutParams(new RelativeLayout.LayoutParams((int) (viewWidth * finalRatio2), viewHeight));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewBack2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            viewBack2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

            } else {
                // Later rows reuse the cached size, which relies on every vote track having the
                // same width and height.
                viewFront1.setLayoutParams(new RelativeLayout.LayoutParams((int) (ratio1 * viewWidth), viewHeight));
                viewFront2.setLayoutParams(new RelativeLayout.LayoutParams((int) (ratio2 * viewWidth), viewHeight));
            }

            // The total shows as the participant count, and each option's count is shown as a
            // plain number.
            tvNumVote.setText(vote_data_all + "人参与");
            tvInfo1.setText(item.vote_info.get(0).vote);
            tvNum1.setText("" + vote_data1);
            tvInfo2.setText(item.vote_info.get(1).vote);
            tvNum2.setText("" + vote_data2);

            //0: enable, otherwise: disable
            if (item.i_vote == 0) { //未投票
                tvSubmit1.setBackgroundResource(R.drawable.btn_yellow2);
                tvSubmit2.setBackgroundResource(R.drawable.btn_yellow2);
                tvSubmit1.setTextColor(ContextCompat.getColor(context, R.color.yellow_2));
                tvSubmit2.setTextColor(ContextCompat.getColor(context, R.color.yellow_2));

                // Tags are rebuilt on every bind, so a reused button never posts another row's
                // position, post id or option key.
                tvSubmit1.setTag(new TopicVoteDataModel(position, item.id, item.vote_info.get(0).key, listType == 1));
                tvSubmit2.setTag(new TopicVoteDataModel(position, item.id, item.vote_info.get(1).key, listType == 1));

                tvSubmit1.setOnClickListener(voteClickListener);
                tvSubmit2.setOnClickListener(voteClickListener);

            } else { //已投票
                tvSubmit1.setBackgroundResource(R.drawable.btn_grey_11);
                tvSubmit2.setBackgroundResource(R.drawable.btn_grey_11);
                tvSubmit1.setTextColor(ContextCompat.getColor(context, R.color.grey_11));
                tvSubmit2.setTextColor(ContextCompat.getColor(context, R.color.grey_11));

                // Listeners are cleared so a reused row's buttons stop posting once the user has
                // voted.
                tvSubmit1.setOnClickListener(null);
                tvSubmit2.setOnClickListener(null);
            }
        }//else if itemViewType==3
    }

    @Override
    public int getItemViewType(int position) {
        // listType 3 always gives 0. Otherwise, type 0 gives 1 when topic_image is non-empty and 0
        // when it is empty, type 1 gives 2, type 2 gives 3, and any other type gives 0. The model
        // must be non-null.
        TopicModel model = getItem(position);
        return listType==3?0:model.type == 0 ? TextUtils.isEmpty(model.topic_image) ? 0 : 1 : model.type == 1 ? 2 : model.type == 2 ? 3 : 0;
    }
}
