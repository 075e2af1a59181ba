/*
 * Shows the user's subscription packs and active subscriptions in a list, lets them buy a pack
 * through Play billing, and reports purchases to the app's server. onViewCreated builds and
 * connects the billing client, and setup completion starts checkSubscription. A 200 from the
 * server leads to getBillingItems, which loads the pack details and the purchase history into
 * itemList; the history is then posted through updatePurchase, and an active result turns ads off.
 * Tapping a pack runs launchPurchase, which starts the buy flow, reads the history again and
 * consumes each record's token in billingCallback. itemList, the reused defaultObject request
 * body, the single subscription handle and progressDialog are shared by all of these steps, and
 * onCreate must run before onViewCreated.
 */
package com.telriza.tamilactressalbum.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zza
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.adapter.main.PurchasedItem
import com.telriza.tamilactressalbum.adapter.main.SubscribeItemAdapter
import com.telriza.tamilactressalbum.models.LoginResponse
import com.telriza.tamilactressalbum.models.SubscribeItem
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences

import dmax.dialog.SpotsDialog

import app.async.b_2
import app.async.c_2
import app.async.d_2
import app.async.e_2
import app.async.f_2
import app.async.g_2
import app.async.j_2
import app.async.k_2
import app.async.m_2
import app.async.o_2
import app.async.p_2
import app.async.s_2
import app.async.t_2
import app.async.v_2
import app.async.x_2
import app.async.y_2

import org.json.JSONException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Build it through newInstance so that listener is set. The host activity must implement
 * MainActivityListener, because onCreate casts it to that type.
 */
class SubscribeFragment : Fragment() {
    /**
     * Holds only the most recent Rx request, because each new request overwrites it. onDestroyView
     * therefore unsubscribes just that one.
     */
    private var subscription : rx.Subscription? = null
    /**
     * One request body is shared by every server call. account_id and token are set once in
     * onCreate, while action and data are overwritten before each request.
     */
    lateinit var defaultObject: DefaultObject
    private val createService : CreateService= ServiceGenerator.getClient().create(CreateService::class.java)
    lateinit var mysharedpreferences: MySharedPreferences
    lateinit var adapter : SubscribeItemAdapter
    lateinit var progressDialog: SpotsDialog
    /**
     * Kept so that onDestroyView can dismiss a RETRY snackbar that is still showing.
     */
    private var snackbar : Snackbar? = null
    /**
     * Assigned in onCreate by casting the host activity. Called only after the server confirms an
     * active subscription.
     */
    var mainActivityListener:MainActivityListener ?= null
    /**
     * Set only by newInstance. While it is null, the ?. calls skip the onNotLogged and onFinish
     * callbacks.
     */
    var listener: Listener? = null
    private var snackbarLayout: RelativeLayout? = null
    /**
     * Stays null until onViewCreated. The methods that use it with !! throw if they are called
     * before then.
     */
    private var billingClient: b_2?= null
    /**
     * The adapter holds this same list instance, so changes appear after notifyDataSetChanged.
     * Rows with itemType 1 are section headers.
     */
    var itemList : ArrayList<SubscribeItem> = ArrayList()

    /**
     * Sends check_subscription with the stored account id and token. A 200 status moves on to
     * getBillingItems, any other status calls onNotLogged, and a network error shows a RETRY
     * snackbar. The dialog is dismissed on every outcome.
     */
    private fun checkSubscription() {
        progressDialog.show()
        defaultObject.action = "check_subscription"
        subscription = createService.check_subscription(defaultObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : rx.Observer<LoginResponse> {
                override fun onError(e: Throwable) {
                    progressDialog.dismiss()
                    // The check needs no payload, so the retry carries an empty data string.
                    retry("check_subscription", "")
                }
                override fun onNext(response: LoginResponse) {
                    progressDialog.dismiss()
                    val result = response.result
                    // A null result does not equal 200, so it also leads to onNotLogged.
                    if (result?.statusCode == 200) {
                        getBillingItems()
                    }else{
                        listener?.onNotLogged()
                    }
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * s is the JSON array of PurchasedItem objects built in onPurchaseHistoryResponse. It goes
     * through the same check_subscription endpoint, with the action set to update_purchase.
     */
    private fun updatePurchase(s: String) {
        progressDialog.show()
        defaultObject.action = "update_purchase"
        defaultObject.data = s
        subscription = createService.check_subscription(defaultObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : rx.Observer<LoginResponse> {
                override fun onError(e: Throwable) {
                    progressDialog.dismiss()
                    // Passing s lets the RETRY button resend exactly the same payload.
                    retry("update_purchase", s)
                    e.printStackTrace()
                }

                override fun onNext(response: LoginResponse) {
                    // requireActivity throws if the fragment has already been detached when the
                    // response arrives.
                    requireActivity().runOnUiThread {
                        progressDialog.dismiss()
                        val result = response.result
                        if (result?.statusCode == 200) {
                            // Ads stop only when the status is 200 and active is true. A 200 with
                            // active false or null only dismisses the dialog.
                            if (result.active == true){
                                MainActivity.Companion!!.no_ads = true
                                mainActivityListener?.onStopAds()
                                listener?.onFinish()
                            }
                        }else{
                            listener?.onNotLogged()
                        }
                    }
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * Queries details for the three fixed subscription ids of type subs. Every outcome is routed
     * to onSkuDetailsResponse, and then getPurchases asks for the history.
     */
    fun getBillingItems() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add("monthly_subscription")
        skuList.add("3month_subscription")
        skuList.add("6month_subscription")
        // The ids are copied into data, and that copy is what the loop below validates.
        val data = ArrayList(skuList)
        val billingClient = billingClient!!

        val client = billingClient as c_2
        val params = "subs"
        // When client.b() is false, the query is not sent, and p_2.k is reported with a null list,
        // so nothing is added to itemList.
        if (!client.b()) {
            val billingResult = p_2.k
            onSkuDetailsResponse(billingResult, null)
        } else {
            if (TextUtils.isEmpty("subs")) {
                zza.zzk("BillingClient", "Please fix the input params. SKU type can't be empty.")
                val billingResult = p_2.e
                onSkuDetailsResponse(billingResult, null)
            } else {
                val skuList: MutableList<s_2> = ArrayList()
                for (sku in data) {
                    // An empty id throws. The three fixed ids above are all non-empty.
                    if (TextUtils.isEmpty(sku)) {
                        throw IllegalArgumentException("SKU must be set.")
                    }
                    skuList.add(s_2(sku))
                }
                // client.f is given the query task v_2, a 30000 ms timeout, the fallback m_2 and
                // client.c(). Both v_2 and m_2 report to onSkuDetailsResponse.
                val runnable: Future<*>? = client.f(
                    v_2(client, params, skuList) { result, details -> onSkuDetailsResponse(result, details) },
                    30000L, m_2 { result, details -> onSkuDetailsResponse(result, details) }, client.c()
                )
                // A null Future counts as a failed submission, and client.e() is reported with no
                // details.
                if (runnable == null) {
                    val f = client.e()
                    onSkuDetailsResponse(f, null)
                }
            }
        }
        // The purchase history request is issued after the SKU details query, so its answer
        // finds the packs already in itemList.
        getPurchases()
    }

    /**
     * billingResult is ignored. Only a non-null list changes itemList; otherwise the screen keeps
     * whatever rows it already has.
     */
    private fun onSkuDetailsResponse(billingResult: f_2, skuDetailsList: List<SkuDetails>?) {
        if (skuDetailsList != null) {
            populateItems(skuDetailsList)
        }
    }

    /**
     * Appends one header and then one row per SKU, without clearing itemList first. For example,
     * three details append four rows after any existing rows. Each row is parsed from the SKU's
     * JSON in details.a.
     */
    private fun populateItems(list: List<SkuDetails>) {
        val header = SubscribeItem()
        header.itemType = 1
        header.title = "Subscription Packs"
        itemList.add(header)
        for (details in list) {
            val subscribeItem = Gson().fromJson(details.a, SubscribeItem::class.java)
            // launchPurchase needs this SkuDetails. Rows without one, such as headers, do nothing
            // when tapped.
            subscribeItem.sku = details
            itemList.add(subscribeItem)
        }
        // The billing callback may run off the main thread, so the adapter refresh is posted to
        // the UI thread.
        requireActivity().runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Requests the subs purchase history, and the answer is handled by onPurchaseHistoryResponse.
     */
    fun getPurchases() {
        val billingClient = billingClient!!
        billingClient.a("subs") { billingResult, purchases -> onPurchaseHistoryResponse(billingResult, purchases) }
    }

    /**
     * Builds the active section at the top of the list and collects the purchases to send to the
     * server. With two records, the header goes to index 0, the copies go to indexes 1 and 2, and
     * every pack row shifts down by three.
     */
    private fun onPurchaseHistoryResponse(billingResult: f_2, purchases: List<PurchaseHistoryRecord>?) {
        val items = ArrayList<PurchasedItem>()
        if (purchases != null && purchases.size > 0) {
            val header = SubscribeItem()
            header.itemType = 1
            header.title = "Active Subscriptions"
            // Index 0 places this header above the pack header that populateItems added.
            itemList.add(0, header)
            // Starting at 1 places the copies right after the new header, in record order.
            var position = 1
            for (record in purchases) {
                val purchasedItem = Gson().fromJson(record.a, PurchasedItem::class.java)
                // The package name is fixed, and the token comes from record.a(). Both are sent to
                // the server in updatePurchase.
                purchasedItem.packageName = "com.telriza.tamilactressalbum"
                purchasedItem.purchaseToken = record.a()
                items.add(purchasedItem)
                // Look up the matching pack and show a copy of it among the active subscriptions
                val lookup = SubscribeItem()
                lookup.productId = purchasedItem.productId
                // indexOf uses SubscribeItem's equals against a lookup that carries only
                // productId.
                val index = itemList.indexOf(lookup)
                // The round trip through Gson creates a separate object, so the active row and the
                // pack row do not share fields.
                val activeItem = Gson().fromJson(Gson().toJson(itemList[index]), SubscribeItem::class.java)
                itemList.add(position, activeItem)
                position++
            }
        }
        // The dialog is dismissed whether or not any history came back.
        requireActivity().runOnUiThread {
            adapter.notifyDataSetChanged()
            progressDialog.dismiss()
            // An empty or null history makes no server call.
            if (items.size > 0) {
                val json = Gson().toJson(items)
                updatePurchase(json)
            }
        }
    }

    /**
     * Builds the request body from the stored credentials, the loading dialog and the adapter over
     * itemList. A tap on any row starts launchPurchase for that row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mysharedpreferences = MySharedPreferences.getInstance(activity)
        defaultObject = DefaultObject(requireActivity())
        val account_id = mysharedpreferences.getString("account_id")
        val token = mysharedpreferences.getString("token")
        defaultObject.account_id = (account_id)
        defaultObject.token = (token)
        progressDialog = SpotsDialog(activity, "Loading...")
        progressDialog.setCanceledOnTouchOutside(false)
        adapter = SubscribeItemAdapter(requireActivity(), itemList)
        adapter.setListener(object : SubscribeItemAdapter.Listener{
            override fun onClick(subscribeItem: SubscribeItem) {
                launchPurchase(subscribeItem)
            }
        })

        // Throws ClassCastException if the host activity does not implement MainActivityListener.
        mainActivityListener = activity as MainActivityListener

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_subscribe, container,
            false
        )
    }

    /**
     * Cancels only the latest request, and dismisses the indefinite snackbar that is anchored in
     * this view.
     */
    override fun onDestroyView() {
        subscription?.unsubscribe()
        snackbar?.dismiss()
        super.onDestroyView()

    }

    /**
     * Attaches the list, creates the billing client, connects it, and leaves the loading dialog
     * up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        snackbarLayout = view.findViewById(R.id.parent)
        val llm = LinearLayoutManager(activity)
        val listView = view.findViewById<RecyclerView>(R.id.list_view)
        listView.layoutManager = llm
        listView.adapter = adapter

        // The purchases listener ignores its arguments. On any update it clears and reloads the
        // list, since both loaders append rows.
        billingClient = c_2(null, true, requireActivity(), object : j_2 {
            override fun onPurchasesUpdated(billingResult: f_2, purchases: MutableList<Purchase>?) {
                itemList.clear()
                getBillingItems()
            }
        })
        // Setup completion starts checkSubscription whatever its result code is. A disconnection
        // does nothing.
        val stateListener = object : d_2 {
            override fun onBillingSetupFinished(billingResult: f_2) {
                checkSubscription()
            }

            override fun onBillingServiceDisconnected() {
            }
        }

        // Connect the billing client to the Play Store billing service
        val client = billingClient!! as c_2
        // The labelled block lets a successful bind return early without reporting a result here.
        run connect@{
            if (client.b()) {
                zza.zzj("BillingClient", "Service connection is valid. No need to re-initialize.")
                // Every branch of this block ends in onBillingSetupFinished, which starts
                // checkSubscription; only its 200 moves on to getBillingItems.
                stateListener.onBillingSetupFinished(p_2.j)
            } else if (client.a == 1) {
                // client.a holds the connection state: the branch below sets it to 1 and resets it
                // to 0 on failure. A value of 1 or 3 reports p_2.c or p_2.k at once.
                zza.zzk("BillingClient", "Client is already in the process of connecting to billing service.")
                stateListener.onBillingSetupFinished(p_2.c)
            } else if (client.a == 3) {
                zza.zzk("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
                stateListener.onBillingSetupFinished(p_2.k)
            } else {
                // Setting the state to 1 before binding makes a second call during binding take
                // the branch above.
                client.a = 1
                val broadcastManager = client.d
                val receiver = broadcastManager.g as t_2
                val receiverContext = broadcastManager.f as Context
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // receiver.b guards against registering the purchases-updated receiver twice.
                if (!receiver.b) {
                    receiverContext.registerReceiver(receiver.c.g as t_2, filter)
                    receiver.b = true
                }
                zza.zzj("BillingClient", "Starting in-app billing setup.")
                // client.g is built holding stateListener and is the connection object passed to
                // bindService below.
                client.g = o_2(client, stateListener)
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                intent.setPackage("com.android.vending")
                // Looks for services that handle the bind action inside com.android.vending, and
                // only the first match is used.
                val services = client.e.packageManager.queryIntentServices(intent, 0)
                if (services != null && !services.isEmpty()) {
                    val serviceInfo = services[0].serviceInfo
                    if (serviceInfo != null) {
                        val packageName = serviceInfo.packageName
                        val name = serviceInfo.name
                        // Binding goes ahead only when that service belongs to com.android.vending
                        // and has a class name.
                        if ("com.android.vending" == packageName && name != null) {
                            val componentName = ComponentName(packageName, name)
                            val serviceIntent = Intent(intent)
                            serviceIntent.component = componentName
                            serviceIntent.putExtra("playBillingLibraryVersion", client.b)
                            // On success, nothing is reported here. client.g, which holds
                            // stateListener, is what bindService receives.
                            if (client.e.bindService(serviceIntent, client.g, 1)) {
                                zza.zzj("BillingClient", "Service was bonded successfully.")
                                return@connect
                            }
                            zza.zzk("BillingClient", "Connection to Billing service is blocked.")
                        } else {
                            zza.zzk("BillingClient", "The device doesn't have valid Play Store.")
                        }
                    }
                }
                // Every path that falls through here resets the state to 0 and reports p_2.b.
                // These paths are no service found, no service info, the wrong package, or a
                // refused bind. checkSubscription still runs.
                client.a = 0
                zza.zzj("BillingClient", "Billing service unavailable on device.")
                stateListener.onBillingSetupFinished(p_2.b)
            }
        }

        purchasesUpdatedListener = object : j_2 {
            override fun onPurchasesUpdated(billingResult: f_2, purchases: MutableList<Purchase>?) {
            }
        }

        // The dialog stays up until a check, history or consume callback dismisses it.
        progressDialog.show()
    }

    private var purchasesUpdatedListener: j_2? = null


    /**
     * Acts only on rows that carry SkuDetails. It validates the SKU, builds e_2 parameters and
     * starts the buy intent. Whatever the outcome, it then reads the history and passes the launch
     * code on to billingCallback.
     */
    fun launchPurchase(subscribeItem: SubscribeItem) {
        if (subscribeItem.sku != null) {
            val sku = subscribeItem.sku!!
            val skuDetailsList = ArrayList<SkuDetails>()
            skuDetailsList.add(sku)
            // Validate the SKU list before building the purchase flow parameters
            if (skuDetailsList.isEmpty()) {
                throw IllegalArgumentException("SkuDetails must be provided.")
            }
            for (details in skuDetailsList) {
                if (details == null) {
                    throw IllegalArgumentException("SKU cannot be null.")
                }
            }
            // With several SKUs, all must share one type and one package name, unless one side of
            // a comparison is play_pass_subs.
            if (skuDetailsList.size > 1) {
                val first = skuDetailsList[0]
                val type = first.b()
                for (details in skuDetailsList) {
                    if (type != "play_pass_subs" && details.b() != "play_pass_subs" && type != details.b()) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val packageName = first.c()
                for (details in skuDetailsList) {
                    if (type != "play_pass_subs" && details.b() != "play_pass_subs" && packageName != details.c()) {
                        throw IllegalArgumentException("All SKUs must have the same package name.")
                    }
                }
            }
            // The flow parameters are cleared except for a and f. a is true when the SKU's c() is
            // non-empty, and f holds the SKU list.
            val billingFlowParams = e_2()
            billingFlowParams.a = !skuDetailsList[0].c().isEmpty()
            billingFlowParams.b = null
            billingFlowParams.d = null
            billingFlowParams.c = null
            billingFlowParams.e = 0
            billingFlowParams.f = skuDetailsList
            billingFlowParams.g = false

            val activity: Activity = requireActivity()
            val client = billingClient!! as c_2
            // Launch the billing flow; every failure is also reported to the client
            val responseCode: f_2 = run launch@{
                // If client.b() is false, p_2.k is reported to client.d and returned without a
                // launch.
                if (!client.b()) {
                    val k = p_2.k
                    client.d(k)
                    return@launch k
                }
                val flowSkus = ArrayList<SkuDetails>()
                flowSkus.addAll(billingFlowParams.f)
                val details = flowSkus[0]
                val skuType = details.b()
                // Subscription SKUs need client.h; otherwise the launch stops with p_2.m.
                if (skuType == "subs" && !client.h) {
                    zza.zzk("BillingClient", "Current client doesn't support subscriptions.")
                    val k = p_2.m
                    client.d(k)
                    return@launch k
                }
                val hasExtraParams = billingFlowParams.g || billingFlowParams.b != null ||
                        billingFlowParams.d != null || billingFlowParams.e != 0 || billingFlowParams.a
                // For example, a SKU with a non-empty c() sets a to true. If client.j is false,
                // the launch then stops with p_2.f.
                if (hasExtraParams && !client.j) {
                    zza.zzk("BillingClient", "Current client doesn't support extra params for buy intent.")
                    val k = p_2.f
                    client.d(k)
                    return@launch k
                }
                // More than one SKU needs client.o; otherwise the launch stops with p_2.n.
                if (flowSkus.size > 1 && !client.o) {
                    zza.zzk("BillingClient", "Current client doesn't support multi-item purchases.")
                    val k = p_2.n
                    client.d(k)
                    return@launch k
                }
                // This string is used only in the log lines. Two SKUs A and B give "A, B".
                var skuNames = ""
                for (i in flowSkus.indices) {
                    skuNames += flowSkus[i].toString()
                    if (i < flowSkus.size - 1) {
                        skuNames += ", "
                    }
                }
                zza.zzj("BillingClient", "Constructing buy intent for $skuNames, item type: $skuType")
                // With client.j, the Bundle from zza.zze is extended with per-SKU data and y_2 is
                // submitted. Without it, k_2 is submitted. Both use a 5000 ms timeout.
                val future: Future<*>? = if (client.j) {
                    val bundle = zza.zze(billingFlowParams, client.k, client.p, client.b)
                    val skuDetailsTokens = ArrayList<String>()
                    val offerIdTokens = ArrayList<String>()
                    val offerIds = ArrayList<String>()
                    val offerTypes = ArrayList<Int>()
                    val serializedDocIds = ArrayList<String>()
                    var hasOfferIdTokens = false
                    var hasOfferIds = false
                    var hasOfferTypes = false
                    var hasSerializedDocIds = false
                    for (skuDetails in flowSkus) {
                        // Only non-empty tokens are added, so this list can be shorter than
                        // flowSkus.
                        if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                            skuDetailsTokens.add(skuDetails.b.optString("skuDetailsToken"))
                        }
                        // The offer id token is read from the raw JSON in a. A parse failure
                        // leaves it as an empty string.
                        var offerIdToken = ""
                        try {
                            offerIdToken = JSONObject(skuDetails.a).optString("offer_id_token")
                        } catch (e: JSONException) {
                        }
                        val offerId = skuDetails.b.optString("offer_id")
                        val offerType = skuDetails.b.optInt("offer_type")
                        val serializedDocId = skuDetails.b.optString("serializedDocid")
                        // The offer lists keep one entry per SKU, including empty strings and 0,
                        // so their indexes match flowSkus. Each list goes into the bundle only if
                        // at least one of its entries is set. For example, offer types 0 and 2
                        // send [0, 2].
                        offerIdTokens.add(offerIdToken)
                        hasOfferIdTokens = hasOfferIdTokens or !TextUtils.isEmpty(offerIdToken)
                        offerIds.add(offerId)
                        hasOfferIds = hasOfferIds or !TextUtils.isEmpty(offerId)
                        offerTypes.add(offerType)
                        hasOfferTypes = hasOfferTypes or (offerType != 0)
                        hasSerializedDocIds = hasSerializedDocIds or !TextUtils.isEmpty(serializedDocId)
                        serializedDocIds.add(serializedDocId)
                    }
                    if (!skuDetailsTokens.isEmpty()) {
                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                    }
                    if (hasOfferIdTokens) {
                        // Offer id tokens need client.m; otherwise the launch stops with p_2.g.
                        if (!client.m) {
                            val k = p_2.g
                            client.d(k)
                            return@launch k
                        }
                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                    }
                    if (hasOfferIds) {
                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                    }
                    if (hasOfferTypes) {
                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                    }
                    if (hasSerializedDocIds) {
                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                    }
                    var hasSkuPackageName = false
                    // hasSkuPackageName is used below to choose apiVersion.
                    if (!TextUtils.isEmpty(details.c())) {
                        bundle.putString("skuPackageName", details.c())
                        hasSkuPackageName = true
                    }
                    if (!TextUtils.isEmpty(null)) {
                        bundle.putString("accountName", null)
                    }
                    // The first SKU is sent as details, and SKUs from index 1 onward are listed as
                    // additional, together with their types.
                    if (flowSkus.size > 1) {
                        val additionalSkus = ArrayList<String>(flowSkus.size - 1)
                        val additionalSkuTypes = ArrayList<String>(flowSkus.size - 1)
                        for (i in 1 until flowSkus.size) {
                            additionalSkus.add(flowSkus[i].a())
                            additionalSkuTypes.add(flowSkus[i].b())
                        }
                        bundle.putStringArrayList("additionalSkus", additionalSkus)
                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                    }
                    // PROXY_PACKAGE is read from the intent that launched the host activity. If
                    // that package is not installed, its version is recorded as "package not
                    // found".
                    if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                        val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
                        bundle.putString("proxyPackage", proxyPackage)
                        try {
                            bundle.putString(
                                "proxyPackageVersion",
                                client.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            bundle.putString("proxyPackageVersion", "package not found")
                        }
                    }
                    // Trace: with client.n true and a package name set, the value is 15.
                    // Otherwise, if client.k is true, it is 9. Otherwise it is 7 when g is true
                    // and 6 when it is false; g is false here, so 6.
                    val apiVersion = if (client.n && hasSkuPackageName) {
                        15
                    } else if (client.k) {
                        9
                    } else {
                        if (billingFlowParams.g) 7 else 6
                    }
                    client.f(y_2(client, apiVersion, details, skuType, billingFlowParams, bundle), 5000L, null, client.c)
                } else {
                    client.f(k_2(client, details, skuType), 5000L, null, client.c)
                }
                try {
                    // Waits on the calling thread for up to 5000 ms. If the Future is null, the !!
                    // throws, and the general catch turns that into p_2.k.
                    val bundle = future!!.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                    val buyResponseCode = zza.zza(bundle, "BillingClient")
                    zza.zzh(bundle, "BillingClient")
                    // A non-zero code from the bundle is wrapped in a new f_2, reported to
                    // client.d and returned.
                    if (buyResponseCode != 0) {
                        zza.zzk("BillingClient", "Unable to buy item, Error response code: $buyResponseCode")
                        val k = f_2()
                        k.a = buyResponseCode
                        client.d(k)
                        return@launch k
                    }
                    // Starts ProxyBillingActivity with the BUY_INTENT PendingIntent taken from the
                    // returned bundle.
                    val intent = Intent(activity, ProxyBillingActivity::class.java)
                    intent.putExtra("BUY_INTENT", bundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                    activity.startActivity(intent)
                } catch (e: TimeoutException) {
                    // A timeout and a cancellation both report p_2.l.
                    zza.zzk("BillingClient", "Time out while launching billing flow: ; for sku: $skuNames; try to reconnect")
                    val k = p_2.l
                    client.d(k)
                    return@launch k
                } catch (e: CancellationException) {
                    zza.zzk("BillingClient", "Time out while launching billing flow: ; for sku: $skuNames; try to reconnect")
                    val k = p_2.l
                    client.d(k)
                    return@launch k
                } catch (e: Exception) {
                    // Any other exception reports p_2.k.
                    zza.zzk("BillingClient", "Exception while launching billing flow: ; for sku: $skuNames; try to reconnect")
                    val k = p_2.k
                    client.d(k)
                    return@launch k
                }
                // Reaching this point means the buy activity was started, and p_2.j becomes the
                // block's value.
                p_2.j
            }

            // Only the numeric code a of the launch result is carried forward.
            val loggedResponseCode = responseCode.a
            progressDialog.show()
            // The history is read right after the launch returns, not after the purchase finishes.
            // The dialog stays up until billingCallback or a consume response dismisses it.
            billingClient!!.a("subs") {
                    billingResult, purchases -> billingCallback(loggedResponseCode,billingResult,purchases)
            }
        }
    }

    /**
     * Consumes every history record only when the launch code is 0 and the history is non-null.
     * Any other combination just dismisses the dialog.
     */
    private fun billingCallback(
        loggedResponseCode: Int,
        billingResult: f_2,
        purchases: List<PurchaseHistoryRecord>?
    ) {
        if (loggedResponseCode == 0 && purchases != null) {
            requireActivity().runOnUiThread {
                progressDialog.show()
            }
            for (purchase in purchases) {
                // A record without a purchase token throws instead of being skipped.
                val purchaseToken = purchase.a() ?: throw java.lang.IllegalArgumentException(
                    "Purchase token must be set"
                )
                val params = g_2()
                params.a = purchaseToken
                val billingClient = billingClient!!
                val client = billingClient as c_2
                // Each token is handled separately. When client.b() is false, the token is
                // reported with p_2.k and no request is sent.
                if (!client.b()) {
                    val billingResult = p_2.k
                    onConsumeResponse(billingResult, params.a)
                } else {
                    // The consume task k_2 gets a 30000 ms timeout, with x_2 as the fallback. Both
                    // report to onConsumeResponse with the token.
                    val runnable: Future<*>? = client.f(
                        k_2(client, params) { result, token -> onConsumeResponse(result, token) },
                        30000L, x_2({ result, token -> onConsumeResponse(result, token) }, params), client.c()
                    )
                    // A null Future reports client.e() for this token.
                    if (runnable == null) {
                        val f = client.e()
                        onConsumeResponse(f, params.a)
                    }
                }
            }
        }else{
            requireActivity().runOnUiThread {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * The result and the token are ignored. The first consume response to arrive dismisses the
     * dialog, even if other tokens are still pending.
     */
    private fun onConsumeResponse(billingResult: f_2, purchaseToken: String) {
        requireActivity().runOnUiThread {
            progressDialog.dismiss()
        }
    }

    /**
     * When activity is null no snackbar is made. An action other than the two below makes
     * the RETRY button do nothing.
     */
    fun retry(action: String, data: String) {
        if (activity != null) {
            // Needs snackbarLayout from onViewCreated. LENGTH_INDEFINITE keeps the snackbar up
            // until RETRY is pressed or onDestroyView dismisses it.
            snackbar = Snackbar.make(snackbarLayout!!, "Network Failure!", Snackbar.LENGTH_INDEFINITE)
            snackbar!!.setAction("RETRY") {
                when{
                    action == "check_subscription" -> {
                        checkSubscription()
                    }
                    action == "update_purchase" -> {
                        updatePurchase(data)
                    }
                }
            }
            snackbar!!.show()
        }
    }

    companion object{
        /**
         * listener is stored only in the field, not in the arguments bundle, which stays empty.
         */
        fun newInstance(li: Listener): SubscribeFragment {
            val fragment = SubscribeFragment()
            fragment.listener = li
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }


    /**
     * Implemented by the host activity. onStopAds is called only after the server reports an
     * active subscription.
     */
    interface MainActivityListener{
        fun onStopAds()
    }

    /**
     * onNotLogged follows a status other than 200 from either request. onFinish follows a
     * confirmed active subscription.
     */
    interface Listener{
        fun onNotLogged()
        fun onFinish()
    }
}
