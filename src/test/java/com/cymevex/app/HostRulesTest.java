package com.cymevex.app;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.belmenex.shopwall.adapter.AmOrderAdapter;
import com.belmenex.shopwall.adapter.AmbitusAdapter;
import com.belmenex.shopwall.adapter.CollectAdapter;
import com.belmenex.shopwall.adapter.DisOrderItemAdapter;
import com.belmenex.shopwall.data.DisOrderDetails;
import com.belmenex.shopwall.data.DisOtherOrderBean;
import com.belmenex.shopwall.data.FavGoodsData;
import com.cymevex.app.data.ShopGoodsData;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymevex.app.adapter.BlooSugCustomAdapter;
import com.cymevex.app.adapter.HealthStepAdapter;
import com.cymevex.app.bean.BloodSugarBean;
import com.cymevex.app.data.StepBean;
import com.cymevex.app.recharge.ChargeActivity;
import com.cymevex.app.recharge.RechargeDetailActivity;
import com.cymevex.app.utils.CommUtils;
import com.jimi.child.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the family-care screens that the home tab opens. */
@RunWith(RobolectricTestRunner.class)
public class HostRulesTest {

    private static BloodSugarBean sugar(String day, String type, String value) {
        BloodSugarBean bean = new BloodSugarBean();
        bean.setmTitleTime(day);
        bean.setmContentTime("08:00");
        bean.setmContentType(type);
        bean.setmContentvalue(value);
        return bean;
    }

    @Test
    public void bloodSugarRowsAreSectionedByDay() {
        List<BloodSugarBean> rows = Arrays.asList(sugar("05-01", "1", "5.0"), sugar("05-01", "2", "9.0"),
                sugar("05-02", "3", "6.0"));
        BlooSugCustomAdapter adapter = new BlooSugCustomAdapter(RuntimeEnvironment.getApplication(), rows);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        int[] titles = new int[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = adapter.getView(i, null, parent).findViewById(R.id.title).getVisibility();
        }
        assertEquals(Arrays.toString(new int[] {View.VISIBLE, View.GONE, View.VISIBLE}), Arrays.toString(titles));
        assertEquals("餐后", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.list_content_type)).getText());
        assertEquals(1, adapter.getPinnedHeaderState(0));
        assertEquals(2, adapter.getPinnedHeaderState(1));
        assertEquals(1, adapter.getPinnedHeaderState(2));
        adapter.upDataList(new ArrayList<BloodSugarBean>());
        assertEquals(0, adapter.getPinnedHeaderState(0));
    }

    @Test
    public void stepBarsAreScaledAndCapped() {
        ArrayList<StepBean> steps = new ArrayList<StepBean>();
        for (float percentage : new float[] {100, 200}) {
            StepBean step = new StepBean();
            step.setTime("2026-05-01");
            step.setPercentage(percentage);
            steps.add(step);
        }
        HealthStepAdapter adapter = new HealthStepAdapter(RuntimeEnvironment.getApplication(), steps, 2);
        adapter.setMaxViewHeight(400);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent);
        assertEquals(240, first.findViewById(R.id.v_histogram).getLayoutParams().height);
        assertEquals("05-01", ((TextView) first.findViewById(R.id.time_tv)).getText());
        assertEquals(324, adapter.getView(1, null, parent).findViewById(R.id.v_histogram).getLayoutParams().height);
    }

    @Test
    public void aBaiduPositionIsShiftedOntoTheMapsCoordinates() {
        String[] position = CommUtils.bd_decrypt(39.915, 116.404).split(",");
        assertEquals(39.908657, Double.parseDouble(position[0]), 1e-6);
        assertEquals(116.397627, Double.parseDouble(position[1]), 1e-6);
    }

    @Test
    public void topUpTakesOnlyAMobileNumberAndCarriesTheAmount() {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        EditText phone = (EditText) charge.findViewById(R.id.recharge_phone_edit);
        phone.setText("12812345678");
        charge.findViewById(R.id.recharge_btn).performClick();
        assertEquals(charge.getString(R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(charge).getNextStartedActivity());

        phone.setText("13812345678");
        charge.findViewById(R.id.recharge_btn).performClick();
        Intent next = shadowOf(charge).getNextStartedActivity();
        assertEquals(RechargeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("num"));
        assertEquals("10", next.getStringExtra("money"));
    }

    @Test
    public void theShopAdaptersBindTheirBeansAsTheReadmeShows() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View order = new AmOrderAdapter(context, new ArrayList<>(Arrays.asList(
                new DisOrderDetails("Cleaning", "7", "5", "80", "1777683600000")))).getView(0, null, parent);
        assertEquals("80元", ((TextView) order.findViewById(com.zhibao.store.R.id.order_tv3)).getText().toString());
        View item = new DisOrderItemAdapter(context, new ArrayList<>(Arrays.asList(
                new DisOrderDetails.DisOrderItem("Window", "2", "40")))).getView(0, null, parent);
        assertEquals("Window", ((TextView) item.findViewById(com.zhibao.store.R.id.order_tv1)).getText().toString());
        View nearby = new AmbitusAdapter(context, new ArrayList<>(Arrays.asList(
                new DisOtherOrderBean("Bob", "", "Cleaning", "1777683600000")))).getView(0, null, parent);
        assertEquals("Bob", ((TextView) nearby.findViewById(com.zhibao.store.R.id.ambitus_tv1)).getText().toString());
        ShopGoodsData goods = new ShopGoodsData();
        goods.setGoodsName("Monitor");
        goods.setPrice("199");
        View fav = new CollectAdapter(new ArrayList<>(Arrays.asList(new FavGoodsData(goods))), context).getView(0, null, parent);
        assertEquals("Monitor", ((TextView) fav.findViewById(com.zhibao.store.R.id.collect_tv1)).getText().toString());
    }
}
