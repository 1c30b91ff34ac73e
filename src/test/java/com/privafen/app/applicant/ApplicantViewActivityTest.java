package com.privafen.app.applicant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.PhotoActivity;
import com.privafen.app.common.PhotoListActivity;
import com.privafen.app.main.MainActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.chat2.BlockListManager;
import app.model.User;
import host.Device;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class ApplicantViewActivityTest extends BackendTest {

    private Backend.Account company;
    private Backend.Account applicant;

    /** A company of this device and an applicant with a resume who applied to it; the company opens the applicant from its list. */
    private ApplicantViewActivity openApplicant(int dotori) throws Exception {
        company = backend.addUser("company", "행복식당", "device-1");
        company.dotori = dotori;
        applicant = ApplicantActivityTest.applicant(backend, "김영희", 111, 11, 1);
        applicant.info().put("title", "주방 경력 5년").put("content", "성실히 일하겠습니다.").put("mobile", "01098765432").put("mobileHideYN", "N")
                .put("photoYN", "Y").put("photoConfirmYN", "Y")
                .put("photo", backend.server.storeImage("a.png", png()) + "|" + backend.server.storeImage("b.png", png()));
        applicant.user.put("photoYN", "Y").put("photoConfirmYN", "Y").put("photoDate", "2024-05-01 10:00:00");
        backend.server.storeProfileImage(android.util.Base64.encodeToString(applicant.userid().getBytes(), android.util.Base64.DEFAULT), png());
        backend.interviews.add(new JSONObject().put("applicant", applicant.userid()).put("company", company.userid())
                .put("status", "default").put("interviewDate", "2024-05-01 11:00:00").put("confirmYN", "N").put("confirmDate", ""));
        MainActivity main = startAs(company);
        list = openTab(main, "applicant");
        ScreenResults.await(list.findViewById(R.id.list_lv), 1);
        ScreenResults.row((ListView) list.findViewById(R.id.list_lv), 0).performClick();
        return ScreenResults.open(list);
    }

    private ApplicantActivity list;

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    private static void write(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_et)).setText(text);
        ok();
    }

    @Test
    public void companyViewsApplicant_confirmsInterview_paysForContact_writesModifiesAndDeletesRecommend() throws Exception {
        ApplicantViewActivity view = openApplicant(100);
        assertEquals("주방 경력 5년", ((TextView) view.findViewById(R.id.t_title_tv)).getText().toString());
        assertEquals("Y", backend.interviews.get(0).getString("confirmYN"));
        TextView mobile = view.findViewById(R.id.mobile_tv);
        assertEquals("핸드폰: 010-0000-5432", mobile.getText().toString());

        view.findViewById(R.id.contact_paid_btn).performClick();
        Device.settle();
        ok();
        assertEquals("핸드폰: 010-9876-5432", mobile.getText().toString());
        assertEquals(90, company.dotori);
        assertTrue(backend.users.contactPaid.contains(company.userid() + "/" + applicant.userid()));

        view.findViewById(R.id.action_1_ll).performClick();
        Device.settle();
        write("");
        assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        write("믿을 수 있는 분입니다.");
        assertEquals("댓글이 작성되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(80, company.dotori);
        assertTrue(Device.waitFor(() -> "(1)".equals(((TextView) view.findViewById(R.id.recommend_cnt_tv)).getText().toString())));
        ListView recommends = view.findViewById(R.id.recommend_lv);

        // The writer's row menu: modify keeps the one recommend and costs nothing.
        recommends.getAdapter().getView(0, null, recommends).findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_recommend_modify, 0);
        Device.settle();
        assertEquals("믿을 수 있는 분입니다.", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_et)).getText().toString());
        write("정말 믿을 수 있는 분입니다.");
        assertEquals(1, backend.users.recommends.size());
        assertEquals("정말 믿을 수 있는 분입니다.", backend.users.recommends.get(0).getString("content"));
        assertEquals(80, company.dotori);

        recommends.getAdapter().getView(0, null, recommends).findViewById(R.id.menu_ib).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_recommend_delete, 0);
        ok();
        assertEquals("댓글을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.users.recommends.isEmpty());
        assertTrue(Device.waitFor(() -> recommends.getAdapter().getCount() == 0));
    }

    @Test
    public void photosBookmarkShareMessageAndReport_reportBlocksAndTheListDropsTheRow() throws Exception {
        ApplicantViewActivity view = openApplicant(100);
        View profilePhoto = view.findViewById(R.id.profile_photo_iv);
        assertTrue(Device.waitFor(profilePhoto::hasOnClickListeners));
        profilePhoto.performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertFalse(photo.getStringExtra("url").contains("thumbNail"));
        LinearLayout photos = view.findViewById(R.id.photo_container_ll);
        assertEquals(2, photos.getChildCount());
        assertTrue(Device.waitFor(() -> photos.getChildAt(1).hasOnClickListeners()));
        photos.getChildAt(1).performClick();
        PhotoListActivity photoList = Device.next();
        assertEquals("사진 (2)", ((TextView) photoList.findViewById(R.id.title_tv)).getText().toString());

        view.findViewById(R.id.action_2_ll).performClick();
        Device.settle();
        assertTrue(company.bookmarks.contains(applicant.userid()));
        assertEquals("찜해제", ((TextView) view.findViewById(R.id.action_2_tv)).getText().toString());

        view.findViewById(R.id.action_3_ll).performClick();
        Device.settle();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("김영희\n주방 경력 5년"));

        assertEquals("쪽지쓰기", ((TextView) view.findViewById(R.id.action_5_tv)).getText().toString());
        view.findViewById(R.id.action_5_ll).performClick();
        Device.settle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        view.findViewById(R.id.report_btn).performClick();
        ok();
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.report_btn).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et)).setText("허위 이력입니다.");
        ok();
        assertEquals("신고 접수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("허위 이력입니다.", backend.users.reports.get(0).getString("content"));
        assertTrue(BlockListManager.getInstance(view).isBlock(applicant.userid()));

        view.findViewById(R.id.title_tv).performClick();
        assertEquals("N", ((User) shadowOf(view).getResultIntent().getSerializableExtra("user")).userInfo.visibleYN);
        ScreenResults.deliver(list, view);
        assertEquals(0, ScreenResults.users((ListView) list.findViewById(R.id.list_lv)).size());
    }

    @Test
    public void shortOfDotori_recommendAndContactAskToCharge_aLeftUserGivesTheServersMessage() throws Exception {
        ApplicantViewActivity view = openApplicant(5);
        view.findViewById(R.id.action_1_ll).performClick();
        Device.settle();
        write("좋은 분입니다.");
        assertEquals("도토리가 부족하여 댓글을 쓰지 못하였습니다.\n도토리를 충전하시겠습니까?",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv)).getText().toString());
        assertTrue(backend.users.recommends.isEmpty());

        view.findViewById(R.id.contact_paid_btn).performClick();
        Device.settle();
        ok();
        assertEquals("도토리가 부족하여 연락처 확인을 못하였습니다.\n도토리를 충전하시겠습니까?",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv)).getText().toString());
        assertEquals(5, company.dotori);

        backend.accounts.remove(applicant.userid());
        view.findViewById(R.id.action_2_ll).performClick();
        Device.settle();
        assertEquals("존재하지 않는 회원입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("찜하기", ((TextView) view.findViewById(R.id.action_2_tv)).getText().toString());
    }
}
