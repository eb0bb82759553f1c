package omid.code.item;

import java.util.GregorianCalendar;

/**
 * The parsed date of a chat message (ItemsClass.Chat.Date, made by MTC.DateConverter). A new one
 * holds the current time.
 */
public class CalendarTool extends GregorianCalendar {

    public CalendarTool() {
        super();
    }
}
