/*
 * Inflates the same fragment_servicios layout that CalendarioAgenda uses, reads the database name
 * from Agenda.basedatos, looks up the calendar and list views, and creates its own Volley request
 * queue, all within onCreateView.
 */
package com.selnebex.adminposempresarial.Agenda;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.haibin.calendarview.Calendar;

public class Servicios extends Fragment {

    /**
     * Created with Volley.newRequestQueue, so it is separate from the VolleySingleton queue used
     * in CalendarioAgenda, and a new one is made each time the view is created.
     */
    private RequestQueue request;
    CalendarView calendarView;
    RecyclerView recyclerView;
    String basedatos;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servicios, container, false);

        // Read once, when the view is created; a later change to Agenda.basedatos is not seen
        // until the view is created again.
        basedatos = Agenda.basedatos;
        calendarView = view.findViewById(R.id.calendarView);
        recyclerView = view.findViewById(R.id.recyclerView);
        // requireContext throws IllegalStateException when the fragment is not attached. Inside
        // onCreateView it is attached.
        request = Volley.newRequestQueue(requireContext());
        return view;
    }

    protected boolean onDrawSelected(@NonNull Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawRect(x, y, x, y, null);
        return true;
    }

    protected void onDrawScheme(@NonNull Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x, y, 0, null);
    }

    protected void onDrawText(@NonNull Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        final float baseLine = y + 0;
        final String textoDia = String.valueOf(calendar.getDay());

        if (!calendar.isCurrentDay()) {
            calendar.isCurrentMonth();
        }
        canvas.drawText(textoDia, x, baseLine, null);

    }
}
