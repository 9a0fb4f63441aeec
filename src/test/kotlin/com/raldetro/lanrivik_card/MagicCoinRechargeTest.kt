/*
 * Drives the coin recharge flow of MagicCoinRechargeActivity against CardTestServer. The flow
 * loads the balance and the coin packages, lets the user choose one, and pays through the
 * PaySelectFragment sheet by either payment way. setUp gives every endpoint a successful JSON
 * answer, and single tests override one path to make it fail or return empty data. Results come
 * from background requests posted back to the main looper, so each step waits with idleUntil for a
 * toast or a text. The requests the server recorded show which endpoints each path called and,
 * where order is fixed, in what order.
 */
package com.raldetro.lanrivik_card

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldetro.lanrivik_card.fragment.PaySelectFragment
import com.raldetro.lanrivik_card.http.ApiController
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MagicCoinRechargeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The balance 12.5 is expected to appear as the text 12.5.
        CardTestServer.json("/mall/magic-coin/getCoins", """{"status":200,"data":12.5}""")
        // The list rows follow the order p1, p2, so row 1 is p2 with price 30.0, shown as ¥30.
        CardTestServer.json("/mall/magic-coin/coins", """{"status":200,"data":[
            {"productId":"p1","productName":"60魔法币","productPrice":6.0},
            {"productId":"p2","productName":"300魔法币","productPrice":30.0}]}""")
        // readyToPay returns the order id order-9, and the two pay endpoints below take that id in
        // their path.
        CardTestServer.json("/mall/magic-coin/readyToPay", """{"status":200,"data":"order-9"}""")
        CardTestServer.json("/mall/magic-coin/wxPay/order-9",
            """{"status":200,"data":{"appid":"wx1","partnerid":"p","prepayid":"wx-prepay-9","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}}""")
        CardTestServer.json("/mall/magic-coin/aliPay/order-9", """{"status":200,"data":"alipay-order-info"}""")
        // Drains requests left by earlier tests so that taken() later lists only this test's
        // requests.
        CardTestServer.taken()
    }

    private fun pay(activity: MagicCoinRechargeActivity, way: Int) {
        // The confirm button opens the pay sheet, and idle() commits its fragment so
        // findFragmentByTag can see it.
        activity.findViewById<View>(R.id.recharge_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("confirm") as PaySelectFragment
        // way is the view id of a payment button in the sheet, either pay_wechat or pay_alipay.
        sheet.requireView().findViewById<View>(way).performClick()
    }

    /** Opens the screen, pays the chosen package by [way] once the list is there, and waits for [toast]. */
    private fun payAndAwaitToast(way: Int, toast: String) {
        val activity = Robolectric.buildActivity(MagicCoinRechargeActivity::class.java).setup().get()
        // Paying waits until both packages are bound to rows.
        idleUntil { activity.findViewById<RecyclerView>(R.id.magic_charge_list).childCount == 2 }
        pay(activity, way)
        // The toast comes from a background result, so the test waits for it rather than checking
        // once.
        idleUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun aPackageIsChosenAndPaidAndTheBalanceRefreshed() {
        val activity = Robolectric.buildActivity(MagicCoinRechargeActivity::class.java).setup().get()
        val coins = activity.findViewById<TextView>(R.id.recharge_coins)
        val list = activity.findViewById<RecyclerView>(R.id.magic_charge_list)
        // The balance and the list come from two separate requests, and the wait needs both to
        // have arrived.
        idleUntil { coins.text == "12.5" && list.childCount == 2 }
        assertEquals("¥30", list.getChildAt(1).findViewById<TextView>(R.id.item_recharge_price).text)
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping row 1 recolours its name to the selected colour, while row 0 keeps the grey one;
        // the colour is the only selection sign checked.
        assertEquals(Color.parseColor("#FF0B57C7"), list.getChildAt(1).findViewById<TextView>(R.id.item_recharge_name).currentTextColor)
        assertEquals(Color.parseColor("#FF666666"), list.getChildAt(0).findViewById<TextView>(R.id.item_recharge_name).currentTextColor)

        // WeChat absent: the pay path tells so (from its worker thread, on the main one)
        pay(activity, R.id.pay_wechat)
        idleUntil { ShadowToast.getTextOfLatestToast() == "请安装微信后再来支付" }
        // A set is compared because the balance and package requests need not arrive in a fixed
        // order. The order query carries productId=p2, the row that was tapped.
        assertEquals(setOf("/mall/magic-coin/getCoins", "/mall/magic-coin/coins", "/mall/magic-coin/readyToPay?productId=p2",
            "/mall/magic-coin/wxPay/order-9"), CardTestServer.taken().map { it.path }.toSet())

        // Alipay installed: its stand-in answers unpaid, and the balance is fetched again
        withAlipay(app)
        // A new balance answer makes a refreshed 20.0 distinguishable from the earlier 12.5.
        CardTestServer.json("/mall/magic-coin/getCoins", """{"status":200,"data":20.0}""")
        pay(activity, R.id.pay_alipay)
        // The refreshed balance reaching the text view shows that getCoins was called again after
        // the payment result.
        idleUntil { coins.text == "20.0" }
        // This time the order is exact: the order request, then the Alipay order info, then the
        // balance.
        assertEquals(listOf("/mall/magic-coin/readyToPay?productId=p2", "/mall/magic-coin/aliPay/order-9", "/mall/magic-coin/getCoins"),
            CardTestServer.taken().map { it.path })
    }

    @Test
    fun anEmptyAlipayOrderIsAnError() {
        // The answer has status 200 but empty order info.
        CardTestServer.json("/mall/magic-coin/aliPay/order-9", """{"status":200,"data":""}""")
        payAndAwaitToast(R.id.pay_alipay, "支付遇到错误")
    }

    @Test
    fun aRefusedOrderIsAnError() {
        // The override is keyed without the query, and CardTestServer strips the query before
        // lookup, so it also matches readyToPay?productId=p2.
        CardTestServer.answers["/mall/magic-coin/readyToPay"] = MockResponse().setResponseCode(500)
        // The toast shows the HTTP error text, HTTP 500.
        payAndAwaitToast(R.id.pay_wechat, "HTTP 500")
    }

    @Test
    fun failedBalanceAndPackageRequestsLeaveTheScreenAsItWas() {
        CardTestServer.answers["/mall/magic-coin/getCoins"] = MockResponse().setResponseCode(500)
        CardTestServer.answers["/mall/magic-coin/coins"] = MockResponse().setResponseCode(500)
        val activity = Robolectric.buildActivity(MagicCoinRechargeActivity::class.java).setup().get()
        // Waits until both failing calls have finished; the extra idle() then runs whatever they
        // posted back.
        idleUntil { ApiController.client.build().dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // The balance keeps its starting text 0 and the list stays empty.
        assertEquals("0", activity.findViewById<TextView>(R.id.recharge_coins).text)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.magic_charge_list).childCount)
    }
}
