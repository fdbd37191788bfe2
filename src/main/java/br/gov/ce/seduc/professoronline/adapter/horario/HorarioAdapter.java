/*
 * Groups the timetable into an expandable list. The constructor splits the flat list into two
 * parallel lists: the weekdays in first-seen order, and each day's slots in input order. Every
 * getter indexes both lists by group position. The groups are built once, so later changes to the
 * given list do not show, and notifyDataSetChanged re-expands every group after refreshing.
 */
package br.gov.ce.seduc.professoronline.adapter.horario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.gov.ce.seduc.professoronline.R;
import br.gov.ce.seduc.professoronline.model.professor.Horario;
import br.gov.ce.seduc.professoronline.util.DataUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The timetable grouped by weekday (Calendar numbering, 2 = segunda-feira), in the order of the
 * sorted list given; each slot shows its lesson, turma and discipline. Every day is expanded.
 */
public class HorarioAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ExpandableListView expandableListView;
    /**
     * Parallel to horariosDoDia: index i of both lists refers to the same day.
     */
    private final List<Integer> dias = new ArrayList<>();
    private final List<List<Horario>> horariosDoDia = new ArrayList<>();

    public HorarioAdapter(Context context, List<Horario> horarios, ExpandableListView expandableListView) {
        this.context = context;
        this.expandableListView = expandableListView;
        // A LinkedHashMap keeps days in the order they first appear. Unsorted input such as Tue,
        // Mon, Tue gives the groups Tue then Mon, with both Tuesday slots together.
        Map<Integer, List<Horario>> porDia = new LinkedHashMap<>();
        for (Horario horario : horarios) {
            if (!porDia.containsKey(horario.getWeekDay())) {
                porDia.put(horario.getWeekDay(), new ArrayList<>());
            }
            porDia.get(horario.getWeekDay()).add(horario);
        }
        // keySet and values of the same map iterate in the same order, which keeps the two lists
        // aligned.
        dias.addAll(porDia.keySet());
        horariosDoDia.addAll(porDia.values());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (int i = 0; i < dias.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return dias.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return horariosDoDia.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dias.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return horariosDoDia.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_horario_dia, parent, false);
        }
        // getWeekdays is indexed by the Calendar constants, 1 for Sunday through 7 for Saturday,
        // and leaves index 0 unused. weekDay must therefore lie in 1 to 7; for example, 2 gives
        // that locale's name for Monday.
        String dia = new DateFormatSymbols(DataUtils.LOCALE_PT_BR).getWeekdays()[dias.get(groupPosition)];
        ((TextView) convertView.findViewById(R.id.txtDia)).setText(dia);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_horario, parent, false);
        }
        // A recycled child view is reused as it is, so every field is set on each call. A slot
        // without a turma gets empty text, so no stale class remains.
        Horario horario = horariosDoDia.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.txtAula)).setText(horario.getAula() + "ª aula");
        ((TextView) convertView.findViewById(R.id.txtTurma)).setText(horario.getTurma() != null
                ? horario.getTurma().getOferta() + " - " + horario.getTurma().getTurno() : "");
        ((TextView) convertView.findViewById(R.id.txtDisciplina)).setText(String.valueOf(horario.getDisciplina()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Slots are for display only, so children are reported as not selectable.
        return false;
    }
}
