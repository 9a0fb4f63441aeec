/*
 * Shows a grid of recharge products for the coin balance, lets the user pick one and open a
 * payment chooser, and refreshes the balance after a WeChat payment broadcast. The view model owns
 * the product list, the selected index and the coin count as LiveData, and the activity only
 * renders them. A tap in the adapter goes out through indexChange to viewModel.setIndex, and the
 * index observer pushes the value back into the adapter, so the selection makes a loop through the
 * view model. The payment receiver is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.raldetro.lanrivik_card

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.raldetro.lanrivik_card.fragment.PaySelectFragment
import com.raldetro.lanrivik_card.http.entity.RechargeModel
import com.raldetro.lanrivik_card.viewmodel.MagicCoinRechargeViewModel

class MagicCoinRechargeActivity : AppCompatActivity() {
    private lateinit var viewModel: MagicCoinRechargeViewModel

    /**
     * Built at construction so its indexChange callback can be wired in onCreate before the list
     * view is attached.
     */
    private val adapter = RechargeAdapter()

    private lateinit var chargeList: RecyclerView
    private lateinit var textCoin:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_coin_recharge)
        viewModel = ViewModelProvider(this)[MagicCoinRechargeViewModel::class.java]
        // Taps don't change the adapter's selection directly; the index observer below feeds the
        // new value back into setIndex, which repaints the rows.
        adapter.indexChange = { index -> viewModel.setIndex(index) }
        viewModel.initContext(this)
        // Each emitted list replaces the adapter's whole contents.
        viewModel.rechargeList.observe(this) { list ->
            runOnUiThread { adapter.setData(list) }
        }
        // textCoin is assigned in initialView later in onCreate; LiveData delivers values only
        // once the activity is started, which is after onCreate has returned.
        viewModel.coin.observe(this){ coin ->
            runOnUiThread { textCoin.text  = coin.toString() }
        }
        viewModel.index.observe(this){ index ->
            runOnUiThread { adapter.setIndex(index) }
        }
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.app_bar))
        this.window.decorView.setBackgroundColor(Color.WHITE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val filter = IntentFilter("lanrivik.wechat.response")
        // Not exported, so only broadcasts with this action from inside the app reach the
        // receiver; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, wechatPayReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        initialView()
        chargeList = findViewById(R.id.magic_charge_list)
        // Three columns, scrolling vertically, not reversed.
        chargeList.layoutManager = GridLayoutManager(this, 3, OrientationHelper.VERTICAL,false)
        chargeList.adapter=adapter
    }
    private fun initialView(){
        textCoin = findViewById(R.id.recharge_coins)
        findViewById<TextView>(R.id.recharge_customer).setOnClickListener { viewModel.openCustomer(this) }
        // The chooser is shown as a dialog tagged "confirm"; no selection is passed to it here.
        findViewById<TextView>(R.id.recharge_confirm).setOnClickListener {
            val select = PaySelectFragment()
            select.show(supportFragmentManager,"confirm")
        }
    }
    private val wechatPayReceiver = object:BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent) {
            // The prepay id extra is passed on as read, and the balance is reloaded only when
            // prepayIn returns true.
            intent.getStringExtra("pay_prepayId").also { prepayId ->
                if(viewModel.wechatUtil.prepayIn(prepayId)){
                    viewModel.refreshCoin()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(wechatPayReceiver)
    }
    private class RechargeViewSpace:RecyclerView.ItemDecoration(){

    }
    /**
     * Holds its own copy of the products plus the selected position, which the view model sets.
     */
    private class RechargeAdapter :RecyclerView.Adapter<RechargeViewHolder>(){
        var indexChange :((index:Int)->Unit)? = null
        private val list = ArrayList<RechargeModel>()
        /**
         * -1 means nothing is selected.
         */
        private var _select:Int = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_recharge,parent,false)
            return RechargeViewHolder(layout)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: RechargeViewHolder, position: Int) {
            val item = list[position]
            // Each RechargeModel must have a name and a price, because both are asserted non-null
            // while binding.
            holder.setName(item.productName!!)
            holder.setPrice(item.productPrice!!.toInt())
            if(_select == position){
                holder.setSelect()
            }else{
                holder.setUnselect()
            }
            // Captures the position at bind time; setData rebinds every row through
            // notifyDataSetChanged, so these positions stay current.
            holder.itemView.setOnClickListener { indexChange?.let{it(position)} }

        }
        fun setData(data: List<RechargeModel>){
            list.clear()
            list.addAll(data)
            notifyDataSetChanged()
        }
        /**
         * Repaints only the new and the old row: moving from 2 to 5 notifies 5 and then 2, while
         * the first pick from -1 notifies only the new row.
         */
        fun setIndex(index:Int){
            val last = _select
            _select = index
            notifyItemChanged(index)
            if(last in 0 until list.size) { notifyItemChanged(last) }
        }
    }
    /**
     * Looks up its views with findViewById on every call rather than caching them.
     */
    private class RechargeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun setName(name:String){
            itemView.findViewById<TextView>(R.id.item_recharge_name).text = name
        }
        fun setPrice(price:Int){
            itemView.findViewById<TextView>(R.id.item_recharge_price).text = "¥$price"
        }
        /**
         * setSelect and setUnselect set the same background and both text colors, so each bind
         * fully overwrites a recycled row's style.
         */
        fun setSelect(){
            val name = itemView.findViewById<TextView>(R.id.item_recharge_name)
            val price = itemView.findViewById<TextView>(R.id.item_recharge_price)
            itemView.setBackgroundResource(R.drawable.item_recharge_select)
            name.setTextColor(Color.parseColor("#FF0B57C7"))
            price.setTextColor(Color.parseColor("#FF666666"))
        }
        fun setUnselect(){
            val name = itemView.findViewById<TextView>(R.id.item_recharge_name)
            val price = itemView.findViewById<TextView>(R.id.item_recharge_price)
            itemView.setBackgroundResource(R.drawable.item_recharge_unselect)
            name.setTextColor(Color.parseColor("#FF666666"))
            price.setTextColor(Color.parseColor("#FF999999"))
        }
    }
}
