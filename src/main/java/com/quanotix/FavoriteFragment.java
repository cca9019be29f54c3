/*
 * Lists the sectors and shops that load_favorite.php returns for one user id, shows
 * layout_no_favorite when none qualify, and opens a shop's detail screen on tap. The constructor
 * starts LoadFavoritos, which posts the user id off the UI thread. It then parses the reply into
 * _sectores, fills _rListComercio, sets the notice and hides the indicator. A reply that arrives
 * before the view exists cannot be shown, so the next onActivityCreated requests it again, and a
 * recreated view is refilled from the cached _sectores without a request.
 */
package com.quanotix;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanotix.adapter.RowComercioListAdapter;
import com.quanotix.clases.Comercio;
import com.quanotix.clases.Sector;
import com.quanotix.clases.Sectores;
import com.quanotix.control.RowComercio;
import com.quanotix.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ValidFragment")
public class FavoriteFragment extends Fragment {
	
	/**
	 * Sent as id_usuario when LoadFavoritos is constructed, and passed to every sector header row
	 * and to the detail screen; 0 when the empty constructor is used.
	 */
	int _id_user = 0;
	private Boolean _initialized = false;
	View rootView;
    private ListView _listViewComercios;
    private RowComercioListAdapter _adapter;
    private ArrayList<RowComercio> _rListComercio;
    private LinearLayout _container;
    /**
     * Parsed reply of the last handled load; null until one is parsed, which is what makes
     * onActivityCreated request again.
     */
    private Sectores _sectores;
    
    // Used when the system recreates the fragment; MainActivity logs in again and replaces it.
    public FavoriteFragment(){
    }
    
    public FavoriteFragment(int id_user){
    	_id_user = id_user;
    	// Runs before the fragment has a view, so onPostExecute can meet a null _rListComercio and
    	// end in its catch.
    	LoadFavoritos load = new LoadFavoritos();
        load.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A new empty list and adapter per view creation; the adapter reads this same list object,
        // so rows added to it before setAdapter are what appears.
        _rListComercio = new ArrayList<RowComercio>();
        _adapter=new RowComercioListAdapter(getActivity(),_rListComercio);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getActionBar().setTitle(getActivity().getString(R.string.label_favorites));
        _container = (LinearLayout) rootView.findViewById(R.id.container_home);
        
    	_listViewComercios = (ListView) rootView.findViewById(R.id.listComercios);
    	_listViewComercios.setOnItemClickListener(new ClickItemList());
        Loading(true);
        
        Loading(true);
        // The first call only sets the flag and relies on the constructor's task. On later calls,
        // after the view was recreated or after the task could not fill a list that did not exist
        // yet, rows come from cached _sectores. If no reply arrived yet, a fresh request is made.
        if(_initialized){
        	// Counts sectors that produced a header row. One visible sector with 2 shops and one
        	// visible sector with none give a count of 1 and 3 rows.
        	int contador_seguidores = 0;
        	if(_sectores != null){
		        for(Sector sector_actual : _sectores.GetSectores()){
		        	if(sector_actual.getVisible() == 1 && sector_actual.getComercios().getComercios().size() > 0){
		        		contador_seguidores++;
		        		_rListComercio.add(new RowComercio(sector_actual.getNombre(), sector_actual.getColor(), true, sector_actual.getIdSector(), _id_user));
		        		for(Comercio comercio_actual : sector_actual.getComercios().getComercios()){
		            		_rListComercio.add(new RowComercio(comercio_actual, comercio_actual.getNombre(), comercio_actual.getLocalidad()));
		            	}
		            }
		        }
		        // The notice sits in the activity's layout, so it is found through getActivity();
		        // its visibility is recomputed from this rebuild's count.
		        LinearLayout layout_no_favorite = (LinearLayout) getActivity().findViewById(R.id.layout_no_favorite);
		        
		        if(contador_seguidores == 0)
		        	layout_no_favorite.setVisibility(LinearLayout.VISIBLE);
		        else 
		        	layout_no_favorite.setVisibility(LinearLayout.GONE);
		        
		        Loading(false);
			    _listViewComercios.setAdapter(_adapter);
			    Loading(false);
            }else{
	        	// No reply has been parsed yet, so the user's list is requested again.
	        	LoadFavoritos load = new LoadFavoritos();
	        	load.execute();
	        }
        }else{
        	_initialized = true;
        }
    }

    public void onResume() {
        super.onResume();
    }
    
    /**
     * Puts the detail screen in frame_container on the back stack; Back recreates this view and
     * onActivityCreated refills it from _sectores.
     */
    @SuppressLint("NewApi") private void displayView(int id_comercio,int id_usuario) {
        Fragment fragment = new ComercioFragment(id_comercio,id_usuario);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Found in the activity's layout under loading, the same id HomeFragment uses, so the fragment
     * must be attached when this runs.
     */
    private void Loading(Boolean is_loading){
    	LinearLayout loading = (LinearLayout) getActivity().findViewById(R.id.loading);
    	if(is_loading)
    		loading.setVisibility(LinearLayout.VISIBLE);
    	else
    		loading.setVisibility(LinearLayout.GONE);
    }
    
    private class ClickItemList implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int id_comercio = Integer.parseInt(view.getTag().toString());
			// Sector header rows are tagged 0 and open no detail screen.
			if(id_comercio > 0)
				displayView(id_comercio,_id_user);
		}
    }

    class LoadFavoritos extends AsyncTask<Object, Void, String>{
        private HttpRequest _http_register;
        
        public LoadFavoritos(){
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("id_usuario", Integer.toString(_id_user)));
            _http_register = new HttpRequest("load_favorite.php",nameValuePairs);
        }
        
		@Override
		protected String doInBackground(Object... params) {
			try {
				// Exceptions are dropped; onPostExecute still runs with whatever reply and error
				// code _http_register holds.
				_http_register.sendPost();
			} catch (Exception e) {
				
			}
			return null;
		}
		
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result); 
	        // On an exception, for example when the task finishes before onCreateView created the
	        // list, the flag leaves the list to the next onActivityCreated.
	        try {
	        	
	        	// Emptied first so a second load, started while the first was pending, does not
	        	// add the same rows twice.
	        	_rListComercio.clear();
	        	_sectores = new Sectores(_http_register.getRespuesta());
	        	
	        	int contador_seguidores = 0;
		        for(Sector sector_actual : _sectores.GetSectores()){
		        	if(sector_actual.getVisible() == 1 && sector_actual.getComercios().getComercios().size() > 0){
		        		contador_seguidores++;
		        		_rListComercio.add(new RowComercio(sector_actual.getNombre(), sector_actual.getColor(), true, sector_actual.getIdSector(), _id_user));
		        		for(Comercio comercio_actual : sector_actual.getComercios().getComercios()){
		            		_rListComercio.add(new RowComercio(comercio_actual, comercio_actual.getNombre(), comercio_actual.getLocalidad()));
		            	}
		            }
		        }
			    _listViewComercios.setAdapter(_adapter);
			    
			    // A reply whose sectors are all hidden or have no shops leaves the count at 0: the
			    // list is set empty and the notice shows.
			    LinearLayout layout_no_favorite = (LinearLayout) getActivity().findViewById(R.id.layout_no_favorite);
			    if(contador_seguidores == 0)
		        	layout_no_favorite.setVisibility(LinearLayout.VISIBLE);
		        else 
		        	layout_no_favorite.setVisibility(LinearLayout.GONE);
			    
			    
			    Loading(false);
			    // Checked after the list and notice are updated, so a non-OK code keeps any rows
			    // built from the reply and adds the alert through MainActivity.
			    if(_http_register.getCodeError() != HttpRequest.OK)
			    	((MainActivity) getActivity()).notificacionAlert(getActivity().getString(R.string.label_error_504));
	        } catch (Exception e) {
	        	_initialized = true;
	        }
        }
    }
}
