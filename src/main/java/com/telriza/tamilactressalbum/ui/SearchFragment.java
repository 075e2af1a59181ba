/*
 * Runs a search screen: a submitted query goes to makeServerCall, which clears the grid, shows a
 * progress overlay, writes type, q and action onto the shared DefaultObject and requests
 * CreateService.getSearch on an IO thread with callbacks on the main thread. A non-empty result is
 * appended through the adapter, otherwise the no-result label shows; a failure hides the overlay
 * and calls retry, which shows an indefinite snackbar whose RETRY reruns the same query. Grid taps
 * travel from adapterListener to the Listener given to newInstance. The pending subscription and
 * the snackbar are kept so onDestroyView can cancel and dismiss them.
 */
package com.telriza.tamilactressalbum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.adapter.main.SearchAdapter;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.GalleryListResponse;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SearchFragment extends Fragment {
   public static final SearchFragment.Companion Companion = new SearchFragment.Companion();
   private SearchView searchView;
   /**
    * The pending search request; a new search or onDestroyView unsubscribes it so an old request's
    * callbacks stop.
    */
   private Subscription subscription;
   public RecyclerView recyclerView;
   private TextView no_result;
   private RelativeLayout main_progress;
   private ArrayList<GalleryList> list = new ArrayList<>();
   /**
    * Receives item taps; stays null when the fragment is built without newInstance, and then taps
    * are ignored.
    */
   private SearchFragment.Listener listener;
   private SearchAdapter searchAdapter;
   public GridLayoutManager layoutManager;
   private CreateService createService;
   /**
    * Last retry bar built; kept so onDestroyView can dismiss it.
    */
   private Snackbar retrySnack;
   /**
    * Request parameters, created in onCreate and overwritten with type, q and action on each
    * search.
    */
   public DefaultObject defaultObject;
   private final SearchAdapter.Listener adapterListener;

   public final RecyclerView getRecyclerView() {
      return this.recyclerView;
   }

   public final void setRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
   }

   public final GridLayoutManager getLayoutManager() {
      return this.layoutManager;
   }

   public final void setLayoutManager(GridLayoutManager layoutManager) {
      this.layoutManager = layoutManager;
   }

   public final ArrayList<GalleryList> getList() {
      return this.list;
   }

   public final void setList(ArrayList<GalleryList> list) {
      this.list = list;
   }

   public final SearchAdapter getSearchAdapter() {
      return this.searchAdapter;
   }

   public final void setSearchAdapter(SearchAdapter searchAdapter) {
      this.searchAdapter = searchAdapter;
   }

   public final TextView getNo_result() {
      return this.no_result;
   }

   public final void setNo_result(TextView no_result) {
      this.no_result = no_result;
   }

   public final CreateService getCreateService() {
      return this.createService;
   }

   public final void setCreateService(CreateService createService) {
      this.createService = createService;
   }

   public final Snackbar getRetrySnack() {
      return this.retrySnack;
   }

   public final void setRetrySnack(Snackbar retrySnack) {
      this.retrySnack = retrySnack;
   }

   public final void setListener(SearchFragment.Listener li) {
      this.listener = li;
   }

   public final DefaultObject getDefaultObject() {
      return this.defaultObject;
   }

   public final void setDefaultObject(DefaultObject defaultObject) {
      this.defaultObject = defaultObject;
   }

   public final SearchAdapter.Listener getAdapterListener() {
      return this.adapterListener;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireActivity throws if the fragment is not attached, so DefaultObject gets a live
      // activity.
      FragmentActivity activity = this.requireActivity();
      this.setDefaultObject(new DefaultObject(activity));
      // Without this, onCreateOptionsMenu would not be called and the items below would stay
      // visible.
      this.setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // The fragment inflates no menu, so these ids must already be in the menu it receives;
      // findItem returns null for an absent id and setVisible would then throw.
      menu.findItem(R.id.search).setVisible(false);
      menu.findItem(R.id.rate).setVisible(false);
      menu.findItem(R.id.feedback).setVisible(false);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.search, container, false);
      this.no_result = view.findViewById(R.id.no_result);
      this.main_progress = view.findViewById(R.id.main_progress);
      this.searchView = view.findViewById(R.id.search_view);
      View listView = view.findViewById(R.id.listview);
      this.setRecyclerView((RecyclerView)listView);
      FragmentActivity lifecycleActivity = this.getActivity();
      this.setLayoutManager(new GridLayoutManager(lifecycleActivity, 2));
      FragmentActivity activity = this.requireActivity();
      ArrayList<GalleryList> items = this.list;
      SearchAdapter.Listener itemListener = this.adapterListener;
      // The adapter gets the fragment's list and adapterListener, so item taps reach listener.
      this.searchAdapter = new SearchAdapter(activity, items, itemListener);
      this.getLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         // Items of view type 1 span both grid columns.
         @Override
         public int getSpanSize(int position) {
            SearchAdapter adapter = SearchFragment.this.getSearchAdapter();
            Integer viewType;
            // With no adapter yet the view type stays null and each item takes one span.
            if (adapter == null) {
               viewType = null;
            } else {
               viewType = adapter.getItemViewType(position);
            }
            int spanSize;
            // Example: positions of type 1 get span 2 and fill a row alone, while any other type
            // gets 1, so two sit side by side.
            if (viewType != null && viewType == 1) {
               spanSize = 2;
            } else {
               spanSize = 1;
            }

            return spanSize;
         }
      });
      this.getRecyclerView().setNestedScrollingEnabled(false);
      this.getRecyclerView().setLayoutManager(this.getLayoutManager());
      this.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
      // With true, views built for any previous adapter are recycled instead of reused.
      this.getRecyclerView().swapAdapter(this.searchAdapter, true);
      SearchView searchView = this.searchView;
      if (searchView != null) {
         searchView.setIconified(false);
      }

      searchView = this.searchView;
      if (searchView != null) {
         searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
               SearchView view = SearchFragment.this.searchView;
               if (view != null) {
                  view.clearFocus();
               }

               SearchFragment.this.makeServerCall(SearchFragment.this.searchView.getQuery().toString());
               // Returning false lets the SearchView run its default submit action as well.
               return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
               // Typing alone starts no request; only a submit searches.
               return true;
            }
         });
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      // Cancelling here keeps a late response or error from touching views of a destroyed layout.
      Subscription subscription = this.subscription;
      if (subscription != null) {
         subscription.unsubscribe();
      }

      // The bar is indefinite, so without this it would outlive the view.
      Snackbar snackbar = this.retrySnack;
      if (snackbar != null) {
         snackbar.dismiss();
      }

      super.onDestroyView();
   }

   /**
    * Must run after onCreateView, since main_progress is used without a null check here.
    */
   public final void makeServerCall(final String q) {
      // Clearing first empties the grid before the new results arrive, so results of two queries
      // do not mix.
      this.list.clear();
      SearchAdapter adapter = this.searchAdapter;
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }

      RelativeLayout progress = this.main_progress;
      progress.setVisibility(View.VISIBLE);
      // The same DefaultObject is reused across searches, so these three setters overwrite the
      // previous query's values.
      this.getDefaultObject().setType("celebs");
      this.getDefaultObject().setQ(q);
      this.getDefaultObject().setAction("search");
      CreateService service = this.createService;
      // An earlier search still pending is dropped, so only this query's matches fill the grid.
      if (this.subscription != null) {
         this.subscription.unsubscribe();
      }
      // Work runs on an IO thread; callbacks come on the main thread so they can touch views.
      this.subscription = service.getSearch(this.getDefaultObject())
         .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Subscriber<GalleryListResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
               RelativeLayout layout = SearchFragment.this.main_progress;
               if (layout != null) {
                  // The overlay is hidden before the retry bar appears.
                  layout.setVisibility(View.GONE);
               }

               // The failed query q is passed on so RETRY repeats exactly this search.
               SearchFragment.this.retry(q);
            }

            @Override
            public void onNext(GalleryListResponse response) {
               List<GalleryList> list;
               // The response wraps a nested result; a null result is treated like no matches.
               GalleryListResponse result = response.getResult();
               if (result == null) {
                  list = null;
               } else {
                  list = result.getList();
               }

               // Only a non-null, non-empty list hides the label and fills the grid; a null
               // result, null list or empty list all show the no-result label.
               checkResults: {
                  if (list != null) {
                     if (list.size() > 0) {
                        TextView noResult = SearchFragment.this.no_result;
                        if (noResult != null) {
                           noResult.setVisibility(View.GONE);
                        }

                        SearchFragment.this.updateList(list);
                        break checkResults;
                     }
                  }

                  TextView noResult = SearchFragment.this.no_result;
                  if (noResult != null) {
                     noResult.setVisibility(View.VISIBLE);
                  }
               }

               RelativeLayout layout = SearchFragment.this.main_progress;
               if (layout != null) {
                  layout.setVisibility(View.GONE);
               }
            }
         });
   }

   /**
    * Ignores null and empty lists; anything else goes to the adapter's addItems, and nothing
    * happens if the adapter is not yet built.
    */
   public final void updateList(List<GalleryList> response) {
      if (response != null) {
         if (!response.isEmpty()) {
            SearchAdapter adapter = this.searchAdapter;
            if (adapter != null) {
               adapter.addItems(response);
            }

         }
      }
   }

   /**
    * When the fragment is detached no new bar is built, and only a bar kept from an earlier
    * failure, if any, is shown again.
    */
   public final void retry(String q) {
      if (this.getActivity() != null) {
         // R.id.parent must exist in the activity's layout, since Snackbar.make throws when given
         // no view; LENGTH_INDEFINITE keeps the bar up until dismissed.
         Snackbar snackbar = Snackbar.make(this.requireActivity().findViewById(R.id.parent), "Connection error!", Snackbar.LENGTH_INDEFINITE);
         snackbar.setAction("RETRY", new RetryClickHandler(this, q));
         this.retrySnack = snackbar;
      }

      Snackbar snackbar = this.retrySnack;
      if (snackbar != null) {
         snackbar.show();
      }
   }

   /**
    * Reruns the search with the same query, which clears the grid and shows the overlay again.
    */
   private static void performRetry(SearchFragment fragment, String q, View view) {
      fragment.makeServerCall(q);
   }

   public static void onRetryClick(SearchFragment fragment, String q, View view) {
      performRetry(fragment, q, view);
   }

   public SearchFragment() {
      this.createService = ServiceGenerator.getClient().<CreateService>create(CreateService.class);
      this.adapterListener = new SearchAdapter.Listener() {
         @Override
         public void onItemClick(GalleryList item) {
            SearchFragment.Listener listener = SearchFragment.this.listener;
            if (listener != null) {
               // The fragment passes itself so the host knows which screen the tap came from.
               listener.ItemClick(item, SearchFragment.this);
            }

         }
      };
   }

   public interface Listener {
      void ItemClick(GalleryList item, Fragment fragment);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The listener is set only on this instance, not in arguments, so a fragment the system
       * rebuilds through the no-arg constructor has none and item taps are ignored.
       */
      public final SearchFragment newInstance(SearchFragment.Listener listener) {
         SearchFragment fragment = new SearchFragment();
         fragment.setListener(listener);
         return fragment;
      }
   }
}
