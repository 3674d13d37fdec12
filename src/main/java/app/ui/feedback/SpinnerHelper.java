/*
 * Fills a Spinner with the string form of list items, choosing the closed-view layout by language.
 */
package app.ui.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerHelper
{
    /**
     * Each item's toString becomes its label, in list order; a null item throws
     * NullPointerException.
     */
    public static void populateSpinner (Context context, Spinner spinner, List<?> list, boolean isPersianLanguage)
    {
        List<String> tempList = new ArrayList<>(list.size());
        for (Object item : list)
        {
            tempList.add(item.toString());
        }

        populateSpinnerStrings(context, spinner, tempList,isPersianLanguage);
    }

    public static void populateSpinnerStrings (Context context, Spinner spinner, List<String> tempList, boolean isPersianLanguage)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, isPersianLanguage ? R.layout.spinner_text_fa : R.layout.spinner_text_en,
                tempList)
        {
            // Both overrides only delegate to ArrayAdapter, so row views come straight from the
            // chosen layouts.
            @Override
            public View getDropDownView(
                    int position,
                    View convertView,
                    ViewGroup parent)
            {
                return super.getDropDownView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return super.getView(position, convertView, parent);
            }
        };

        // Dropdown rows always use the English layout, whatever isPersianLanguage says.
        adapter.setDropDownViewResource(R.layout.spinner_text_en);
        spinner.setAdapter(adapter);
    }
}
