/*
 * Lists Curso items as cards showing image, title, address, date range, who may enrol, places or
 * pre-registrations, price, an availability badge and a nested list of allowed colectivos. A card
 * tap stores the item in the static CursosActivity.cursoSeleccionado and starts
 * CursoDetalleActivity with no extras, so that field must be set before the start call. bindTo
 * loads an image only when one exists, so onViewRecycled resets each recycled row to no_foto to
 * keep a previous course's image from showing. compruebaDisponibilidad compares the current time
 * with the registration window.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.CursoDetalleActivity;
import com.peltario.fuengirola.activities.CursosActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Curso;

import java.util.ArrayList;
import java.util.Date;

public class CursosAdapter extends RecyclerView.Adapter<CursosAdapter.CursosViewHolder>{

	public ArrayList<Curso> recyclerList;
	public LayoutInflater layoutInflater;
	public Context context;
	public Resources resources;
	public String categoria;

	public CursosAdapter(Context context, ArrayList<Curso> recyclerList) {
		this.context=context;
		this.layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recyclerList=recyclerList;
		this.resources=context.getResources();
		this.categoria = categoria;
	}

	@Override
	public void onViewRecycled(@NonNull CursosViewHolder holder) {
		super.onViewRecycled(holder);
		//cancelamos la carga pendiente y ponemos la imagen por defecto
		Picasso.get().cancelRequest(holder.imagen);
		Picasso.get()
				.load(R.drawable.no_foto)
				.fit()
				.into(holder.imagen);
	}

	@Override
	@NonNull
	public CursosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.itemlist_curso, parent, false);
		return new CursosViewHolder(view);
	}
	/**
	 * Adding " 00:00:00" to the start date and " 23:59:59" to the end date makes the window cover
	 * both whole days; a current time equal to either bound counts as available.
	 */
	public boolean compruebaDisponibilidad(Curso aux){
		long dInicial=Funciones.WSStringToDate2(aux.cursoConfig.inscripcionFechaInicial+" 00:00:00").getTime();
		long dFinal=Funciones.WSStringToDate2(aux.cursoConfig.inscripcionFechaFinal+" 23:59:59").getTime();
		Date fecha = new Date();
		long ahora= fecha.getTime();

		if(ahora>=dInicial && ahora<=dFinal){
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	public void onBindViewHolder(@NonNull CursosViewHolder holder, int position) {
		// The item at this position is bound together with the adapter's Resources.
		holder.bindTo(recyclerList.get(position), resources, position);
	}


	@Override
	public int getItemCount() {
		return recyclerList.size();
	}

	public class CursosViewHolder extends RecyclerView.ViewHolder{

		/**
		 * Views looked up once per inflated row and refilled on each bind.
		 */
		private TextView txtFecha, txtDireccion, txtTitulo, txtEmpadronados, txtPlazas, txtPrecio, txtDisponible, txtColectivos;
		private CardView cardCurso;
		private ImageView imagen;
		private RecyclerView recyclerColectivos;

		public CursosViewHolder(@NonNull View itemView) {
			super(itemView);

			txtFecha = itemView.findViewById(R.id.txt_fecha);
			txtDireccion = itemView.findViewById(R.id.txt_direccion);
			txtTitulo = itemView.findViewById(R.id.txt_titulo);
			txtEmpadronados = itemView.findViewById(R.id.txt_empadronados);
			txtPlazas = itemView.findViewById(R.id.txt_plazas);
			txtPrecio = itemView.findViewById(R.id.txt_precio);
			cardCurso = itemView.findViewById(R.id.card_curso);
			imagen = itemView.findViewById(R.id.img_imagen);
			txtDisponible = itemView.findViewById(R.id.txt_disponible);
			txtColectivos = itemView.findViewById(R.id.txt_colectivos);
			recyclerColectivos = itemView.findViewById(R.id.recycler_colectivos);
		}

		public void bindTo(final Curso item, Resources resources, final int position) {

			//cargamos la primera imagen
			if(item.imagenes.length!=0) {
				Picasso.get()
						.load(VariablesGlobales.DatosGenerales.getUrlImagenes(800) + item.imagenes[0])
						.placeholder(R.drawable.no_foto)
						.into(imagen);
			}

			txtTitulo.setText(item.titulo);
			txtDireccion.setText(item.direccion);
			// Shows start and end dates as given, joined by " / ".
			txtFecha.setText(item.cursoConfig.fechaInicio + " / " + item.cursoConfig.fechaFin);
			// isSoloEmpadronados picks between the registered-residents-only text and the
			// all-citizens text.
			txtEmpadronados.setText(item.cursoConfig.isSoloEmpadronados ? context.getResources().getString(R.string.solo_empadronados) : context.getResources().getString(R.string.toda_ciudadania));

			//si consume plaza mostramos las plazas disponibles, si no las preinscripciones
			if(item.cursoConfig.consumePlaza){
				// Concatenates the numbers with resource strings; for example, 5 available of 20
				// gives "5", then disponibles_de, then "20", then plazas.
				txtPlazas.setText(item.cursoConfig.plazasDisponibles+context.getResources().getString(R.string.disponibles_de)+item.cursoConfig.plazas+context.getResources().getString(R.string.plazas));
			}
			else {
				txtPlazas.setText(item.cursoConfig.totalPreInscripciones+" preinscripciones realizadas de "+item.cursoConfig.plazas+context.getResources().getString(R.string.plazas));
			}
			// Free courses show the gratuito text; otherwise the total fee is formatted by
			// Funciones.formatoMoneda.
			if(item.cursoConfig.isGratuito){
				txtPrecio.setText(context.getResources().getString(R.string.gratuito));
			}
			else {
				txtPrecio.setText(Funciones.formatoMoneda(item.cursoConfig.precioInscripcionTotal));
			}

			cardCurso.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen gets the course through this static field rather than
					// through intent extras, so it is set before the activity starts.
					CursosActivity.cursoSeleccionado=item;
					Intent iCursoDetalle = new Intent(context, CursoDetalleActivity.class);

					context.startActivity(iCursoDetalle);
				}
			});

			//si inscripcionNoPermitida esta vacio la inscripcion esta disponible
			if(Funciones.stringNullOrEmpty(item.cursoConfig.inscripcionNoPermitida)){
				// Both branches choose the word by consumePlaza, matching the places line above:
				// inscription when places are consumed, pre-inscription otherwise.
				if(item.cursoConfig.consumePlaza)
					txtDisponible.setText("Inscripción disponible");
				else
					txtDisponible.setText("Preinscripción disponible");
				// The badge is tinted verde when available and rojo in the else branch.
				txtDisponible.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.verde));
			}
			else{
				if(item.cursoConfig.consumePlaza)
					txtDisponible.setText("Inscripción no disponible");
				else
					txtDisponible.setText("Preinscripción no disponible");
				txtDisponible.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.rojo));
			}

			//Adapter de colectivos
			//Generamos un recyclerview con los colectivos que pueden participar en el curso
			//Si no hay lista de colectivos se ocultan
			if(item.cursoConfig.colectivoList!=null){
				txtColectivos.setVisibility(View.VISIBLE);
				recyclerColectivos.setVisibility(View.VISIBLE);

				// A new layout manager and ColectivosAdapter are made on every bind, so the nested
				// list is rebuilt each time the row is reused; an empty but non-null list still
				// shows the header with no rows.
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
				recyclerColectivos.setLayoutManager(linearLayoutManager);

				ColectivosAdapter colectivosAdapter = new ColectivosAdapter(item.cursoConfig.colectivoList);
				recyclerColectivos.setAdapter(colectivosAdapter);
			}
			else{
				txtColectivos.setVisibility(View.GONE);
				recyclerColectivos.setVisibility(View.GONE);
			}
		}
	}
}
