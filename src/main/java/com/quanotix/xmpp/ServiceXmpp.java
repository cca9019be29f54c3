/*
 * Background service that keeps one XMPP connection alive for the user stored in the local
 * database and turns incoming message bodies into notifications. onCreate loads the user and
 * starts a Timer that posts an empty message to keepAliveHandler every five minutes. The handler
 * either builds a new connection through CreateConection or, if the connection is live, sends an
 * IQ get. Each successful build runs AddListenerXmpp, whose listener parses every message body as
 * an offer and calls launchNotificacion. That method downloads the logo and posts a notification
 * that opens MainActivity. The static instance field tells isRunning whether the service exists,
 * and onDestroy clears it, stops the timer and disconnects.
 */
package com.quanotix.xmpp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.quanotix.MainActivity;
import com.quanotix.R;
import com.quanotix.clases.User;
import com.quanotix.constant.SERVER;
import com.quanotix.sqlite.CreateSql;
import com.comercialtallkstore.hash.Sha1;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ServiceXmpp extends Service
{
	/**
	 * Set in onCreate and cleared in onDestroy, so isRunning and Boot see whether a service object
	 * is alive.
	 */
	private static ServiceXmpp instance = null;
	/**
	 * Read from the local database. It is null when no row exists, and then CreateConection
	 * attempts no login.
	 */
	private User _user_activo;
	
	private ConnectionXmpp _myConnection;
	/**
	 * The live connection that the handler checks, CreateConection replaces when it has dropped,
	 * and onDestroy closes.
	 */
	private XMPPConnection _connection;
	
	public static boolean isRunning() 
	{
	    return instance != null;
	}
	/**
	 * 5 * 60 * 1000 = 300000 ms, so the keep-alive task runs every five minutes.
	 */
	private final int TIME_OUT_IS_INTERNET = 5*60*1000;
	
	private Timer _timer;
	private final IBinder mBinder= new LocalBinder();
	
	@Override
	public IBinder onBind(Intent arg0)
	{
	    return mBinder;
	}
	
	/**
	 * Lets a component bound in the same process reach the service object directly. getService is
	 * package-private.
	 */
	public class LocalBinder extends Binder
	{
	    ServiceXmpp getService()
	    {
	        return ServiceXmpp.this;
	    }
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance = this;
		// Allows the network work done from the main-thread handler
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		_timer = new Timer();
		_user_activo = this.CreamosUsuarioBd();
		// With an initial delay of 0, the first connection attempt happens right away. The task
		// only posts to keepAliveHandler, so the network work runs on the handler's thread, not
		// the timer thread.
		_timer.schedule(new mainTask(), 0L, TIME_OUT_IS_INTERNET);
		
	    System.out.println("Crete Servcie Creando Servicio");
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
    {
		// Retries the database read, so a user stored after the service was created is picked up
		// on a later start.
		if (_user_activo == null)
		{
			this._user_activo = this.CreamosUsuarioBd();
		}
		if (_timer == null)
		{
			this._timer = new Timer();
			this._timer.scheduleAtFixedRate(new mainTask(), 0L, TIME_OUT_IS_INTERNET);
		}
        System.out.println("Servicio Iniciado");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the timer.
        return START_STICKY;
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
		// Cancelling the timer stops future ticks, and removing message 0 drops a tick that is
		// already queued.
		_timer.cancel();
		keepAliveHandler.removeMessages(0);
		if (_connection != null)
		{
			_connection.disconnect();
		}
	}
	private class mainTask extends TimerTask
	{
		@Override
		public void run() 
		{
			keepAliveHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Created without a Looper argument, so it is tied to the looper of the thread constructing
	 * the service, normally the main thread. That is why onCreate relaxes the thread policy.
	 */
	private final Handler keepAliveHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reconnects if needed, otherwise sends a disco#info query as keep-alive
			System.out.println("Ejecutando Timer");
			
			if (_connection!=null)
			{
				System.out.println("_conection: No es null");
				// A dropped connection is rebuilt. If no user is stored, CreateConection hands
				// back this same disconnected object.
				if (!_connection.isConnected())
				{
					_connection = CreateConection();
				}else
				{
					IQ iq = new IQ() 
					{
						@Override
						public String getChildElementXML() 
						{
							return "<query xmlns='http://jabber.org/protocol/disco#info'/>";
						}
					};
					iq.setType(IQ.Type.GET);
					// The reply is not read here. The packet only serves as periodic traffic on a
					// live connection.
					_connection.sendPacket(iq);
				
				    System.out.println("IS CONECTED: " + Boolean.toString(_connection.isConnected()));
				    System.out.println("IS AUTHENTIFICATE: " + Boolean.toString(_connection.isAuthenticated()));
				}
			}else
			{
				System.out.println("xmpp_timer: null");
				_connection = CreateConection();
			}
		}
	};
	
	/**
	 * Opens the local database, reads a row only when countRegistre is above zero, then closes it.
	 * Returns null when there is no row or no application context.
	 */
	public User CreamosUsuarioBd()
	{
		User user_activo = null;
		if (this.getApplicationContext() != null)
		{
			//Bd
	    	CreateSql _bdLocal = new CreateSql(this);
	        _bdLocal.abrir();
	        if(_bdLocal.countRegistre()>0)
	        {
	        	user_activo = _bdLocal.leer();
	        }
	        _bdLocal.cerrar();
		}else
		{
			System.out.print("No hay contexto");
		}
	    return user_activo;
	}
	
	private XMPPConnection CreateConection()
	{
		try
		{
			if (_user_activo != null)
			{
				//Creando Connection
				String name_user_of = "U"+ this._user_activo.getIdUser();
				System.out.println(this._user_activo.getMail());
				Sha1 s = new Sha1();
				String pass_of_user = s.getHash(this._user_activo.getMail());
				// A new ConnectionXmpp is made on every call with a user, but its connection is
				// taken only when _connection is null or disconnected.
				this._myConnection = new ConnectionXmpp(name_user_of,pass_of_user);
				if (_connection == null)
				{
					System.out.println("xmpp: Null");
					_connection = _myConnection.getXMPPConection();
				}
				else
				{
					Log.i("xmpp", "conectado");
					if (!_connection.isConnected())
					{
						_connection = _myConnection.getXMPPConection();
					}
				}

			}
			// Listeners are attached only to a connected connection, and each call that gets here
			// attaches another pair to it.
			if (_connection != null && _connection.isConnected())
			{
				//Agregamos el receptor
				try
				{
					AddListenerXmpp();
				} catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}catch (NetworkOnMainThreadException e)
		{
			e.printStackTrace();
		}
		return _connection;
	}
	
	private void AddListenerXmpp()
	{
		if (_connection != null)
		{
			PacketListener listen = new PacketListener()
			{
				@SuppressLint("SimpleDateFormat")
				@Override
				public void processPacket(Packet packet) 
				{
					// The filter passes every packet, so this check is where non-message stanzas
					// are dropped.
					if (!(packet instanceof org.jivesoftware.smack.packet.Message))
					{
						return;
					}
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
					if (message.getBody() != null)
					{
						System.out.println(message.getBody());
						MessageRecieverOffer message_actual = new MessageRecieverOffer(message.getBody());
						if (message_actual.getIsObject()){
							// ID_COMERCIO must parse as an int, because it becomes the
							// notification id and the PendingIntent request code. A non-numeric
							// value throws NumberFormatException.
							launchNotificacion(message_actual.getNombreComercio(),message_actual.getDescripcion(),Integer.parseInt(message_actual.getIdComercio()),message_actual.getLogo(),message_actual.getIdOferta());
						}
					}
				}
			};
			// Accepts every packet, leaving all filtering to processPacket.
			org.jivesoftware.smack.filter.PacketFilter ft = new PacketFilter()
			{
				@Override
				public boolean accept(Packet packet) 
				{
					return true;
				}
			};
			_connection.addPacketListener(listen, ft);
			_connection.addConnectionListener(new ConnectionListener() {
				
				@Override
				public void reconnectionSuccessful() {
					System.out.println("reconnectionSuccessful");
				}
				
				@Override
				public void reconnectionFailed(Exception arg0) {
					System.out.println("reconnectionFailed");
				}
				
				@Override
				public void reconnectingIn(int arg0) {
				}
				
				@Override
				public void connectionClosedOnError(Exception arg0) {
					System.out.println("connectionClosedOnError");
				}
				
				@Override
				public void connectionClosed() {
					System.out.println("connectionClosed");
				}
			});
		}
	}
	
	public void launchNotificacion(String title, String body,int id, String logo,String id_oferta)
	{
		// The logo URL is SERVER.PROFILES + id + "/" + logo + ".png", e.g. id 12 and logo "a1"
		// give PROFILES followed by "12/a1.png". The download blocks the calling thread, and a
		// failure yields a null bitmap.
		Bitmap logo_bitmap = downloadBack(SERVER.PROFILES + Integer.toString(id) + "/"+ logo+".png");
		
		Intent launch_app = new Intent(getApplicationContext(),MainActivity.class);
		launch_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_SINGLE_TOP |
				 			Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Extras "o" and "c" pass the offer id and the id, as text, to MainActivity.
		launch_app.putExtra("o",id_oferta);
		launch_app.putExtra("c",Integer.toString(id));
		launch_app.putExtra(Intent.EXTRA_SHORTCUT_ICON, logo_bitmap);
		
		// Using id as the request code with FLAG_UPDATE_CURRENT means offers with the same id
		// share one PendingIntent, whose extras are replaced by the latest ones.
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(),id,launch_app, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
		        R.layout.custom_notification);
		contentView.setImageViewBitmap(R.id.large_icon, logo_bitmap);
		contentView.setTextViewText(R.id.txt_title, title);
		contentView.setTextViewText(R.id.txt_descripcion, body);
		
	    NotificationCompat.Builder mBuilder = new  NotificationCompat.Builder(getApplicationContext())
	    .setSmallIcon(R.drawable.ic_notificacion)
	    .setContentIntent(intent)
	    .setLights(Color.BLUE, 100, 3000)
		.setPriority(Notification.PRIORITY_DEFAULT)
	    .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+ R.raw.notification_ping_zale))
	    .setContent(contentView)
	    .setAutoCancel(true);
	    
	    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    // The tag "direct_tag" plus id identifies the notification, so a new offer with the same
	    // id replaces the one already shown.
	    notificationManager.notify("direct_tag",id, mBuilder.build());
	}
	
	public Bitmap downloadBack(String imageHttpAddress)
    {
        URL imageUrl = null;
        Bitmap imagen = null;
        try{
            imageUrl = new URL(imageHttpAddress);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not a decodable image. A malformed URL
            // raises MalformedURLException, an IOException, so it is also logged and null is
            // returned.
            imagen = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
        return imagen;
    }
}
