package com.melralor.upn.Employability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.upn.Employability.model.EmployabilityVO;
import com.melralor.upn.R;

import java.util.List;

/**
 * <p>
 * Clase del adapter para el listado
 * <p>
 */
public class EmployabilityAdapter extends ArrayAdapter<EmployabilityVO> {
	
	/**
	 * Constructor del adapter.
	 * 
	 * @param context
	 * @param List<EmployabilityVO>
	 */
	public EmployabilityAdapter(Context context, List<EmployabilityVO> List) {
		super(context, R.layout.employability_list_cell_item_normal_p_style1, List);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderViewItem = null;

		// A row is inflated only when no view is offered for reuse. Its holder is stored as the
		// tag so later calls skip the lookups.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.employability_list_cell_item_normal_p_style1, parent, false);

			// Listado de las views utilizadas en la fila
			holderViewItem = new ViewHolder();
			holderViewItem.empName = (TextView) convertView.findViewById(R.id.emp_title_list_text_view);
			holderViewItem.empDetail = (TextView) convertView.findViewById(R.id.emp_detail_list_text_view);
			holderViewItem.empIcon = (ImageView) convertView.findViewById(R.id.emp_img_list_view);
			convertView.setTag(holderViewItem);
		} else {
			// Recuperar el recurso
			holderViewItem = (ViewHolder) convertView.getTag();
		}

		// Objeto que cargara los datos
		EmployabilityVO employabilityVO = getItem(position);

		// Asignar los textos a los textview
		holderViewItem.empName.setText(employabilityVO.getTitle());
		holderViewItem.empDetail.setText(employabilityVO.getDesc());

		// Nombre del drawable sin la extensión del archivo
		String imgName = employabilityVO.getImg();
		// Drops the last extension so the icon name matches a drawable name. For example,
		// "job.png" becomes "job"; a name with no dot is used as it is.
		int dotIndex = imgName.lastIndexOf(".");
		String nombreJpg = dotIndex >= 0 ? imgName.substring(0, dotIndex) : imgName;
		// getIdentifier returns 0 when this package has no drawable with that name.
		int resourceId = getContext().getResources().getIdentifier(nombreJpg, "drawable", getContext().getPackageName());
		holderViewItem.empIcon.setImageResource(resourceId);

		return convertView;
	}

	/**
	 * Obtiene el elemento de la posición.
	 * 
	 * @param position
	 */
	@Override
	public EmployabilityVO getItem(int position) {
		// Retornar el objeto de la posición actual
		return super.getItem(position);
	}

	// ---------------------------------------------------------------------
	// Clase de optimización del listview, lista de los items de la lista
	// ---------------------------------------------------------------------
	/**
	 * <p>
	 * Optimzacion del view recycler
	 * <p>
	 */
	private static class ViewHolder {
		TextView empName;
		TextView empDetail;
		ImageView empIcon;
	}
}
