/*
 * Shows the sector-and-shop list that load_inicio.php returns and opens a shop's detail screen on
 * tap. The constructor starts LoadInicio, which adds no parameters, so _id_user is not sent and
 * only reaches the header rows and the detail screen. onPostExecute parses the reply into
 * _sectores and fills _rListComercio, the list the adapter reads. onActivityCreated refills from
 * that cache when the view is recreated, and requests again if no reply was parsed.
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

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {
	
	/**
	 * 0 when the empty constructor is used; passed to each sector header row and to the detail
	 * screen.
	 */
	int _id_user = 0;
	private Boolean _initialized = false;
	View rootView;
    private ListView _listViewComercios;
    private RowComercioListAdapter _adapter;
    private ArrayList<RowComercio> _rListComercio;
    private LinearLayout _container;
    /**
     * Parsed reply of the last handled load, kept so a recreated view needs no request; null until
     * a reply is parsed.
     */
    private Sectores _sectores;
    
    // Used when the system recreates the fragment; MainActivity logs in again and replaces it.
    public HomeFragment(){
    }
    
    public HomeFragment(int id_user){
    	_id_user = id_user;
    	// Starts before the fragment has a view, so onPostExecute may find _rListComercio still
    	// null and end in its catch.
    	LoadInicio load = new LoadInicio();
        load.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Fresh list and adapter per view creation; the adapter reads this same list object, so
        // rows added before setAdapter are what the ListView shows.
        _rListComercio = new ArrayList<RowComercio>();
        _adapter=new RowComercioListAdapter(getActivity(),_rListComercio);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getActionBar().setTitle(getActivity().getString(R.string.app_name));
        _container = (LinearLayout) rootView.findViewById(R.id.container_home);
        
    	_listViewComercios = (ListView) rootView.findViewById(R.id.listComercios);
    	_listViewComercios.setOnItemClickListener(new ClickItemList());
        // Stays visible until the list is set, below from the cache or in onPostExecute.
        Loading(true);
        
        
        // The first call only sets the flag and relies on the constructor's task. Later calls,
        // after the view was recreated or after the task could not fill a list that did not exist
        // yet, rebuild from cached _sectores, or reload if no reply arrived.
        if(_initialized){
        	if(_sectores != null){
		        for(Sector sector_actual : _sectores.GetSectores()){
		        	// Only sectors with getVisible() equal to 1 and at least one shop add a header
		        	// and then one row per shop: A visible with 2 shops, B hidden with 3 and C
		        	// visible with none give 3 rows.
		        	if(sector_actual.getVisible() == 1 && sector_actual.getComercios().getComercios().size() > 0){
		        		_rListComercio.add(new RowComercio(sector_actual.getNombre(), sector_actual.getColor(), true, sector_actual.getIdSector(), _id_user));
		        		for(Comercio comercio_actual : sector_actual.getComercios().getComercios()){
		            		_rListComercio.add(new RowComercio(comercio_actual, comercio_actual.getNombre(), comercio_actual.getLocalidad()));
		            	}
		            }
		        }
			    _listViewComercios.setAdapter(_adapter);
			    Loading(false);
            }else{
            	LoadInicio load = new LoadInicio();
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
     * Found in the activity's layout, not in rootView, so the fragment must be attached when this
     * runs.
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
			// The tapped row's tag is parsed as a shop id; a value of 0 or less opens nothing.
			int id_comercio = Integer.parseInt(view.getTag().toString());
			if(id_comercio > 0)
				displayView(id_comercio,_id_user);
		}
    }

    class LoadInicio extends AsyncTask<Object, Void, String>{
        private HttpRequest _http_register;
        
        public LoadInicio(){
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // No parameters are added, so nothing from this fragment is sent with the request.
            _http_register = new HttpRequest("load_inicio.php",nameValuePairs);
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
	        // On an exception, for example a null list when the task finishes before onCreateView,
	        // the flag leaves the list to the next onActivityCreated.
	        try {
	        	// Cleared first so a second load, started while the first was pending, replaces
	        	// the rows instead of adding them again.
	        	_rListComercio.clear();
	        	_sectores = new Sectores(_http_register.getRespuesta());
		        for(Sector sector_actual : _sectores.GetSectores()){
		        	if(sector_actual.getVisible() == 1 && sector_actual.getComercios().getComercios().size() > 0){
		        		_rListComercio.add(new RowComercio(sector_actual.getNombre(), sector_actual.getColor(), true, sector_actual.getIdSector(), _id_user));
		        		for(Comercio comercio_actual : sector_actual.getComercios().getComercios()){
		            		_rListComercio.add(new RowComercio(comercio_actual, comercio_actual.getNombre(), comercio_actual.getLocalidad()));
		            	}
		            }
		        }
			    _listViewComercios.setAdapter(_adapter);
			    Loading(false);
			    // Checked after the rows are shown, so a non-OK code keeps any rows built from the
			    // reply and adds the alert through MainActivity.
			    if(_http_register.getCodeError() != HttpRequest.OK)
			    	((MainActivity) getActivity()).notificacionAlert(getActivity().getString(R.string.label_error_504));
	        } catch (Exception e) {
	        	_initialized = true;
	        }
        }
    }

}
