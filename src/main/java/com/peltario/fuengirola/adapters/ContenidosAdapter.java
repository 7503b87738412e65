/*
 * Shows a list of Contenido items in a RecyclerView, one card per item with its title, first image
 * and a favourite toggle. onCreateViewHolder inflates itemlist_centro, and onBindViewHolder passes
 * the item to ContenidosViewHolder.bindTo, which fills the row, loads the image with Picasso and
 * opens ContenidosDetalleActivity on a card tap. Favourite state is read from DBFavoritos on every
 * bind, and each toggle calls notifyDataSetChanged so rows rebind and pick up the new state and
 * listener. The adapter keeps the caller's list reference, so getItemCount follows later changes
 * to that list once the adapter is notified.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.ContenidosDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Contenido;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ContenidosAdapter extends RecyclerView.Adapter<ContenidosAdapter.ContenidosViewHolder>{

	public ArrayList<Contenido> recyclerList;
	public LayoutInflater layoutInflater;
	public Context context;
	public Resources resources;
	public String categoria;

	public ContenidosAdapter(Context context, ArrayList<Contenido> recyclerList, String categoria) {
		this.context=context;
		this.layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recyclerList=recyclerList;
		this.resources=context.getResources();
		this.categoria=categoria;
	}

	/**
	 * Downloads a bitmap on a background thread from the first URL given, then sets it on the
	 * ImageView on the UI thread, with no_foto shown when nothing was decoded.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Only urls[0] is read; any exception from opening or decoding is logged and leaves the
		 * result null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// Setting null first clears the old bitmap, and the null check then replaces it with
			// no_foto.
			bmImage.setImageBitmap(result);

			if (result==null){
				bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
			}
		}
	}

	@Override
	@NonNull
	public ContenidosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.itemlist_centro, parent, false);
		return new ContenidosViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ContenidosViewHolder holder, int position) {
		// The item at this position is bound together with the Resources taken from the adapter's
		// context.
		holder.bindTo(recyclerList.get(position), resources, position);
	}


	@Override
	public int getItemCount() {
		return recyclerList.size();
	}

	/**
	 * Caches the row's view references, found once per inflated row and reused each time
	 * RecyclerView rebinds it to another item.
	 */
	public class ContenidosViewHolder extends RecyclerView.ViewHolder{

		private ConstraintLayout elemento;
		private ImageView imagenFondo;
		private TextView txtNombre;
		private TextView txtFechaInicio;
		private TextView txtFechaFin;
		private TextView txtDescripcion;
		private CardView cvEvento;
		private ConstraintLayout fondo;
		private ConstraintLayout constraintHorario;
		private ImageView imagenHorario;
		private ImageButton btnFavorito;

		public ContenidosViewHolder(@NonNull View itemView) {
			super(itemView);

			elemento = itemView.findViewById(R.id.elemento);
			imagenFondo= itemView.findViewById(R.id.img_fondo);
			txtNombre = itemView.findViewById(R.id.txt_nombre);
			txtFechaInicio= itemView.findViewById(R.id.txt_fecha_inicio);
			txtFechaFin= itemView.findViewById(R.id.txt_fecha_fin);
			txtDescripcion = itemView.findViewById(R.id.txt_descripcion);
			cvEvento = itemView.findViewById(R.id.card_evento);
			fondo = itemView.findViewById(R.id.fondo);
			constraintHorario = itemView.findViewById(R.id.constraint_horario);
			imagenHorario = itemView.findViewById(R.id.imageView3);
			btnFavorito = itemView.findViewById(R.id.btn_favorito);
		}

		public void bindTo(final Contenido contenido, Resources resources, final int position) {

			txtNombre.setText(contenido.titulo);


			//ocultar horario y descripcion
			constraintHorario.setVisibility(View.GONE);
			// Every Contenido row shows only the title, image and favourite button, so the
			// schedule, date and description views are hidden on each bind.
			txtFechaFin.setVisibility(View.GONE);
			txtFechaInicio.setVisibility(View.GONE);
			imagenHorario.setVisibility(View.GONE);
			txtDescripcion.setVisibility(View.GONE);

			cvEvento.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this bind's contenido; every field is copied into the
					// intent under its own key, with imagenes sent as a whole array.
					Intent iContenidoInfo= new Intent(context, ContenidosDetalleActivity.class);
					iContenidoInfo.putExtra("categoria", contenido.subseccion);
					iContenidoInfo.putExtra("titulo", contenido.titulo);
					iContenidoInfo.putExtra("foto", contenido.imagen);
					iContenidoInfo.putExtra("link", contenido.link);
					iContenidoInfo.putExtra("entradilla", contenido.entradilla);
					iContenidoInfo.putExtra("descripcion", contenido.descripcion);
					iContenidoInfo.putExtra("orden", contenido.orden);
					iContenidoInfo.putExtra("mostrar", contenido.mostrar);
					iContenidoInfo.putExtra("longitud", contenido.longitud);
					iContenidoInfo.putExtra("latitud", contenido.latitud);
					iContenidoInfo.putExtra("imagenes", contenido.imagenes);
					iContenidoInfo.putExtra("correo", contenido.correo);
					iContenidoInfo.putExtra("telefono", contenido.telefono);
					iContenidoInfo.putExtra("id", contenido.idContenido);
					context.startActivity(iContenidoInfo);
				}
			});


			// An image is loaded only when the array has a first entry that is not null or empty;
			// the URL is the base from getUrlImagenes(800) followed by that file name.
			if(contenido.imagenes.length!=0 && !Funciones.stringNullOrEmpty(contenido.imagenes[0])) {
				//imagen
				Picasso.get()
						.load(VariablesGlobales.DatosGenerales.getUrlImagenes(800) + contenido.imagenes[0])
						.placeholder(R.drawable.no_foto)
						.into(imagenFondo);
			}
			else {
				// Cancelling matters because the view is recycled: a load started for an earlier
				// item could otherwise finish later and cover no_foto.
				Picasso.get().cancelRequest(imagenFondo);
				imagenFondo.setImageResource(R.drawable.no_foto);
			}

			// A new DBFavoritos is made on each bind, and the listeners below capture this same
			// instance.
			final DBFavoritos db= new DBFavoritos(context);

			// Lookup is by the id as text plus the type "contenido"; null means it is not a
			// favourite, so the button shows the plain icon and a tap adds it.
			if (db.getFavorito(String.valueOf(contenido.idContenido), "contenido")==null) {
				//añadimos listener para añadir favorito
				btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));
				btnFavorito.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starting at -1 lets both an IOException and a -1 return from addFavorito
						// reach the error toast.
						long fav = -1;
						try {
							// With an empty image array, null is stored instead of indexing [0].
							// Coordinates are saved as the text they came in; missing ones as none.
							fav = db.addFavorito(context, String.valueOf(contenido.idContenido), "contenido", contenido.titulo, contenido.imagenes.length==0?null:contenido.imagenes[0], null, contenido.latitud,contenido.longitud);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (fav == -1) {
							Toast.makeText(context, context.getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
						}
						else {
							btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));
							// After the icon changes, the rebind queries the database again, so
							// this row swaps to the remove listener; for example, a tap that adds
							// id 7 makes the next bind find 7 and attach borraFavorito.
							notifyDataSetChanged();
						}
					}
				});
			}
			else {
				//eliminamos de la base de datos
				btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));
				btnFavorito.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete result is not checked; the icon is reset, and the rebind
						// attaches the add listener again.
						db.borraFavorito(String.valueOf(contenido.idContenido), "contenido");
						btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));
						notifyDataSetChanged();
					}
				});
			}
		}
	}
}
