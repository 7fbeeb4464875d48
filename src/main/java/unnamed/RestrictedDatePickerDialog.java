package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that stops the selection moving past the date on which the dialog was created.
 */
public class RestrictedDatePickerDialog extends DatePickerDialog {

  /**
   * Today's year, month and day are captured once, when the dialog is built. Month is 0-based, as
   * DatePicker's monthOfYear is.
   */
  private Calendar calendar = Calendar.getInstance();
  private int year = calendar.get(Calendar.YEAR);
  private int month = calendar.get(Calendar.MONTH);
  private int day = calendar.get(Calendar.DAY_OF_MONTH);

  private int selectedYear;
  private int selectedMonth;
  private int selectedDay;

  public RestrictedDatePickerDialog(Context context, OnDateSetListener callBack,
      int year, int monthOfYear, int dayOfMonth) {
    super(context, callBack, year, monthOfYear, dayOfMonth);

    selectedYear = year;
    selectedMonth = monthOfYear;
    selectedDay = dayOfMonth;
    
  }

  // Keeps the selection from moving past today's date.
  @Override
  public void onDateChanged(DatePicker view, int year, int monthOfYear,
  		int dayOfMonth) {
      super.onDateChanged(view, year, monthOfYear, dayOfMonth);

      // A date is accepted if it is in an earlier year, an earlier month of this year, or this
      // month up to today. Otherwise the last accepted parts are kept, capped at today.
      if (year == this.year) {
          selectedYear = year;
          if (monthOfYear == month) {
              selectedMonth = monthOfYear;
              if (dayOfMonth <= day) {
                  selectedDay = dayOfMonth;
              }
          }
          else if (monthOfYear < month) {
              selectedMonth = monthOfYear;
              selectedDay = dayOfMonth;
          }
          if (selectedMonth > month || (selectedMonth == month && selectedDay > day)) {
              selectedMonth = month;
              selectedDay = day;
          }
      }
      else if (year < this.year) {
          selectedYear = year;
          selectedMonth = monthOfYear;
          selectedDay = dayOfMonth;
      }
      
      // The picker is pushed back to the accepted date only for the current year or later. Earlier
      // years were already accepted in full.
      if(year >= this.year){
    	  this.updateDate(selectedYear, selectedMonth, selectedDay);
      }

  }


}
