/*
 * Covers the community screens: the topic tab with paging, retry after a failed page, reload on
 * resume, votes and the category filter; a topic's detail with likes and paged comments; writing a
 * topic with a camera picture and finding it again; and one category's list with the comment
 * screens. rows() counts only data rows and topic() maps a data row back to its adapter position,
 * so checks read the same with or without header rows. Topics and comments are created through the
 * screens or call() and then read back, so each test relies on the order of its own steps.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.TopicCommentActivity;
import com.talnevio.anteater.activity.TopicCommentEditActivity;
import com.talnevio.anteater.activity.TopicDetailActivity;
import com.talnevio.anteater.activity.TopicEditActivity;
import com.talnevio.anteater.activity.TopicListActivity;
import com.talnevio.anteater.activity.TopicSearchActivity;
import com.talnevio.anteater.model.TopicContentModel;
import com.talnevio.anteater.model.TopicModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CommunityTest extends AppTest {

    private static int rows(ListView list) {
        // −1 while no adapter is set, so a wait for a row count keeps waiting until the list is
        // filled.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static TopicModel topic(ListView list, int row) {
        // Adds the header count so row 0 is the first topic.
        return (TopicModel) list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void communityTabPagesVotesAndOpens() throws Exception {
        // Built through a controller so the test can pause and resume the main screen later.
        ActivityController<MainActivity> screen = build(MainActivity.class, startMain().getIntent());
        MainActivity main = screen.get();
        main.selectTab(3);
        PullToRefreshListView pull = main.findViewById(R.id.lv_topic);
        ListView list = pull.getRefreshableView();
        // The first page shows 20 topics.
        waitFor(() -> rows(list) == 20);
        // a next page that fails is asked for again by the next pull
        server.setDown(true);
        pullUp(pull);
        waitForToast("与服务器通信失败, 请稍后再试");
        server.setDown(false);
        // the error screen that the failure asks for is not opened here
        while (started(main) != null) { }
        pullUp(pull);
        // The retried pull adds the two topics left after the first 20.
        waitFor(() -> rows(list) == 22);
        // left and opened again, the tab lists the first page anew, each topic once
        screen.pause().resume();
        waitFor(() -> rows(list) != 22);
        // Exactly the first page again, so none of the earlier rows were kept or doubled.
        assertEquals(20, rows(list));
        pullUp(pull);
        waitFor(() -> rows(list) == 22);
        for (int i = 0; i < 22; i++) {
            if (topic(list, i).type == 2) {
                View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
                // Each vote topic shows 13 participants before voting.
                assertEquals("13人参与", text(row, R.id.tv_item_bbslist_vote_count));
                click(row.findViewById(R.id.tv_item_bbslist_vote_submit1));
                // The lambda needs a final copy of the loop index.
                final int position = i;
                // A vote on the first option marks the topic voted and sets that option's count to
                // 5.
                waitFor(() -> topic(list, position).i_vote == 1 && topic(list, position).vote_data.get(0).count == 5);
            }
        }
        click(main.findViewById(R.id.ll_topic_4));
        // The category tab filters the list; the wait ends once the first row is in category 103.
        waitFor(() -> rows(list) > 0 && "103".equals(topic(list, 0).id_category));
        for (int i = 0; i < rows(list); i++) assertEquals("103", topic(list, i).id_category);
        // The first data row sits right after the header rows.
        clickItem(list, list.getHeaderViewsCount());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The category goes to the detail screen as an int extra.
        assertEquals(103, detail.getIntExtra("category", 0));
        click(main.getRightImageView());
        assertEquals(TopicEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.getLeftTextView());
        assertEquals(TopicSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailLikesAndCommentsPagedByTwenty() throws Exception {
        startMain();
        // Twenty-one comments are one more than a page, so the second pull must fetch exactly one.
        for (int i = 0; i < 21; i++) call("topic.comment.add", "topic_id=8&type=0&content=comment" + i);
        TopicDetailActivity detail = start(TopicDetailActivity.class, new Intent().putExtra("id", 8).putExtra("category", 101));
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_subject).equals("薅羊毛：本周加油优惠汇总"));
        ListView content = detail.findViewById(R.id.lv_bbsdetail);
        // The topic's content is split into three parts.
        assertEquals(3, content.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv__topic_bbsdetail_footbanner1).getVisibility());
        String likes = text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_num_like);
        click(detail.findViewById(R.id.tv_bbsdetail_num_like));
        // A like changes the count; a second tap restores the original text.
        waitFor(() -> !likes.equals(text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_num_like)));
        click(detail.findViewById(R.id.tv_bbsdetail_num_like));
        waitFor(() -> likes.equals(text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_num_like)));

        PullToRefreshListView pull = detail.findViewById(R.id.lv_bbsdetail_comment);
        ListView comments = pull.getRefreshableView();
        waitFor(() -> rows(comments) == 20);
        pullUp(pull);
        waitFor(() -> rows(comments) == 21);
        // The comment count shows all 21, not just the loaded page.
        assertEquals("留言  21", text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_num_comment));
        click(detail.findViewById(R.id.tv_bbsdetail_num_comment));
        type(detail, R.id.et_bbsdetail_comment, "学到了");
        click(detail.findViewById(R.id.tv_bbsdetail_comment_submit));
        waitForToast("评论成功");
        // The count rises at once, and the comment list reloads to its first page of 20.
        assertEquals("留言  22", text(detail.getWindow().getDecorView(), R.id.tv_bbsdetail_num_comment));
        waitFor(() -> rows(comments) == 20);
        pullUp(pull);
        // One pull now fetches both remaining comments.
        waitFor(() -> rows(comments) == 22);
    }

    @Test
    public void writeWithAPictureThenFindItInMyTopicsAndBySearch() throws Exception {
        startMain();
        TopicEditActivity edit = start(TopicEditActivity.class);
        click(edit.getRightTextView());
        // An empty title and text are rejected with the number-error toast.
        assertEquals(edit.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        // blanks alone are no title or text
        type(edit, R.id.et_bbsedit_title, "  ");
        type(edit, R.id.et_bbsedit_content, " \n ");
        ShadowToast.reset();
        click(edit.getRightTextView());
        assertEquals(edit.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_bbsedit_title, "晒晒我的积分兑换");
        type(edit, R.id.et_bbsedit_content, "换了一个电饭煲");
        click(edit.findViewById(R.id.iv_bbsedit_image));
        click(popup().getContentView().findViewById(R.id.ll_choosecamera));
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The photo is written to the file named by the intent's EXTRA_OUTPUT Uri, as a camera app
        // would, before the OK result is delivered.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The source image is read from a path relative to the working directory.
            out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/placeholder.png")));
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        TextView content = edit.findViewById(R.id.et_bbsedit_content);
        // Once the result is handled, the picture appears in the text as an [img: marker.
        waitFor(() -> content.getText().toString().contains("[img:"));
        // text with a bracket of its own after the picture
        content.append("好用]真的");
        click(edit.getRightTextView());
        // Category 2 in the popup files the topic under 102.
        click(popup().getContentView().findViewById(R.id.ll_topiccategory_2));
        waitForToast("发布成功");

        // With this name and no category extra, the list holds just the topic written above.
        TopicListActivity mine = start(TopicListActivity.class, new Intent().putExtra("TOPIC_CATEGORY_NAME", "我的钱社"));
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_bbslist)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        assertEquals("晒晒我的积分兑换", topic(list, 0).subject);
        assertEquals("102", topic(list, 0).id_category);
        // The stored image address points at the uploaded file.
        assertTrue(topic(list, 0).topic_image.contains("/img/upload_"));

        TopicSearchActivity search = start(TopicSearchActivity.class);
        ListView results = search.findViewById(R.id.lv_topicsearch);
        type(search, R.id.et_topicsearch, "电饭煲");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        clickItem(results, 0);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), found.getComponent().getClassName());
        TopicDetailActivity detail = start(TopicDetailActivity.class, found);
        ListView body = detail.getWindow().getDecorView().findViewById(R.id.lv_bbsdetail);
        // the picture went in before the text
        waitFor(() -> body.getAdapter() != null && body.getAdapter().getCount() == 2);
        // The bracket typed after the picture stays in the text instead of closing the marker.
        assertEquals("换了一个电饭煲好用]真的", ((TopicContentModel) body.getAdapter().getItem(1)).content.trim());
        click(search.findViewById(R.id.iv_topicsearch));
        // The clear icon empties the search box.
        assertEquals("", ((TextView) search.findViewById(R.id.et_topicsearch)).getText().toString());
    }

    @Test
    public void oneCategoryAndTheCommentScreens() {
        startMain();
        TopicListActivity list = start(TopicListActivity.class, new Intent().putExtra("TOPIC_CATEGORY", 101).putExtra("TOPIC_CATEGORY_NAME", "值得贷"));
        ListView topics = ((PullToRefreshListView) list.findViewById(R.id.lv_bbslist)).getRefreshableView();
        // Category 101 lists six topics.
        waitFor(() -> rows(topics) == 6);
        // nothing in the app starts these two screens; they are started as their own screens
        TopicCommentEditActivity write = start(TopicCommentEditActivity.class, new Intent().putExtra("topicId", 2));
        type(write, R.id.et_editcomment, "公积金贷款利率更低");
        click(write.findViewById(R.id.bt_editcomment));
        // The comment is saved before the reading screen starts, so that screen lists it.
        waitForToast("评论成功");
        TopicCommentActivity read = start(TopicCommentActivity.class, new Intent().putExtra("topicId", 2));
        ListView comments = read.findViewById(R.id.lv_bbscomment);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // The one listed comment is the text just written.
        assertEquals("公积金贷款利率更低", text(comments.getAdapter().getView(0, null, comments), R.id.tv_item_bbscomment_content));
    }
}
