/*
 * Holds a country's name, numeric dialing code and mark. The code is stored as a string and parsed
 * back by getCodeNumber. Two entries are equal when their parsed codes match.
 */
package com.arcsoft.closeli.login.country;

import com.v2.clhttpclient.api.model.CountryDetail;

public class CountryEntry extends CountryDetail{

    public CountryEntry(String name,int code,String mark){
        setName(name);
        setCode(String.valueOf(code));
        setMark(mark);
    }

    public int getCodeNumber(){
        return Integer.valueOf(this.getCode());
    };

    @Override
    public boolean equals(Object o) {
        if(o instanceof CountryEntry) {
            return ((CountryEntry)o).getCodeNumber() == getCodeNumber();
        }
        return super.equals(o);
    }
}
