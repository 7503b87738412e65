/*
 * Plain data holder for one calendar event: start, end, stamp and modification times are Dates,
 * while created and sequence are kept as strings.
 */
package com.peltario.fuengirola.Calendar;

import java.util.Date;

public class EventoIcs {

    public String summary;
    public String location;
    public Date dtStamp;
    public String description;
    public String transp;
    public String status;
    public String created;
    public String UID;
    public String sequence;
    public Date dtStart;
    public Date dtEnd;
    public Date lastModified;
}
