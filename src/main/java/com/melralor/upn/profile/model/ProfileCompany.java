/*
 * Plain holder for five company strings that are set and read one by one, with no validation; each
 * field stays null until its setter runs.
 */
package com.melralor.upn.profile.model;

public class ProfileCompany {

    private String s_direccion;
    private String s_razonsocial;
    private String _id;
    private String s_ruc;
    private String s_telefono;

    public void setS_direccion(String s_direccion) {
        this.s_direccion = s_direccion;
    }

    public String getS_direccion() {
        return s_direccion;
    }

    public void setS_razonsocial(String s_razonsocial) {
        this.s_razonsocial = s_razonsocial;
    }

    public String getS_razonsocial() {
        return s_razonsocial;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return _id;
    }

    public void setS_ruc(String s_ruc) {
        this.s_ruc = s_ruc;
    }

    public String getS_ruc() {
        return s_ruc;
    }

    public void setS_telefono(String s_telefono) {
        this.s_telefono = s_telefono;
    }

    public String getS_telefono() {
        return s_telefono;
    }

    /**
     * Returns only s_razonsocial, so wherever this object is turned into text that field is shown,
     * or null when it is unset.
     */
    @Override
    public String toString(){
        return s_razonsocial;
    }

}
