/*
 * Carries one person's profile as mutable fields with matching getters and setters, with no logic
 * or checks. ProfileModel stores instances inside its serialized map, so each field's type must
 * stay Serializable and the set of fields is part of the file format that persistData writes.
 * Several fields look alike but are independent: barcode, barcodeUrl and barCodeUrl are three
 * separate values, and setting one never fills another. Reference fields start as null and the two
 * booleans start as false until a setter runs.
 */
package com.melralor.upn.profile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileVO implements Serializable {

    /**
     * Kept fixed so cached files still load. If it changed, reading an older file would throw
     * InvalidClassException, which ProfileModel.loadData catches as an IOException before starting
     * with an empty cache.
     */
    private static final long serialVersionUID = -9063522015426898420L;

    /**
     * Field names are part of the serialized form. Renaming one makes older cached files load it
     * as null (or false), because Java serialization treats the rename as a removed field plus a
     * new one.
     */
    private String id;
    private String name;
    private String career;
    private String barcode;
    private String barcodeUrl;
    private String imageUrl;
    /**
     * Holds the very list passed to setModalities, not a copy, so later changes to that list show
     * up here and are serialized with the profile.
     */
    private ArrayList<String> modalities;
    /**
     * Company details are kept here as flat strings, not as a ProfileCompany object.
     */
    private String companyName;
    private String companyRuc;
    private String companyPosition;
    private String companyAddress;
    /**
     * Stays false when never set, or when it is missing from an older cached file.
     */
    private boolean shareLocation;
    private String city;
    private String counrty;
    private String workType;
    private boolean shareWorkExp;
    private String district;
    /**
     * The boss and contact fields are stored separately from the company fields, and none is
     * derived from another.
     */
    private String bossPosition;
    private String contactLastName;
    private String contactName;
    private String employmentType;
    private String bossTelephone;
    private String bossName;
    /**
     * Independent of imageUrl; none of these three image fields is filled from another.
     */
    private String imageLowResolution;
    private String imageHighResolution;
    /**
     * ProfileProfessorActivity reads this field, not barcodeUrl, for its landscape image.
     */
    private String barCodeUrl;
    /**
     * ProfileProfessorActivity reads this field for its portrait image.
     */
    private String qrCodeUrl;
    private String studenLeader;
    private String department;
    private String linkedinUrl;
    private String regimen;
    private String jobStatus;
    private String province;
    private String contactPhone;
    private String phoneHome;
    private String address2;
    private String address1;
    private String cicle;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    public void setBarcodeUrl(String barcodeUrl) {
        this.barcodeUrl = barcodeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public String getCounrty() {
        return counrty;
    }

    public void setCounrty(String counrty) {
        this.counrty = counrty;
    }

    /**
     * Declared among the methods. Where it is placed has no effect on serialization, which matches
     * fields by name and type.
     */
    private String birthDate;

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    /**
     * Like birthDate, declared between accessors, and written by default serialization like every
     * other instance field.
     */
    private String dni;

    public String getRegimen() {
        return regimen;
    }

    public void setRegimen(String regimen) {
        this.regimen = regimen;
    }

    private String email;
    private String phone;
    private String address;
    private String campus;
    private String field_id;
    private String field_name;
    private String code;
    /**
     * Separate from name. ProfileProfessorActivity shows a name read from SharedPreferences rather
     * than either of these fields.
     */
    private String fullName;

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getCompanyPosition() {
        return companyPosition;
    }

    public void setCompanyPosition(String companyPosition) {
        this.companyPosition = companyPosition;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageLowResolution() {
        return imageLowResolution;
    }

    public void setImageLowResolution(String imageLowResolution) {
        this.imageLowResolution = imageLowResolution;
    }

    public String getImageHighResolution() {
        return imageHighResolution;
    }

    public void setImageHighResolution(String imageHighResolution) {
        this.imageHighResolution = imageHighResolution;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public void setBarCodeUrl(String barCodeUrl) {
        this.barCodeUrl = barCodeUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getStudenLeader() {
        return studenLeader;
    }

    public void setStudenLeader(String studenLeader) {
        this.studenLeader = studenLeader;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getWorkType() {
        return workType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setCicle(String cicle) {
        this.cicle = cicle;
    }

    public String getCicle() {
        return cicle;
    }

    /**
     * The parameter name differs from the field, but the value is stored as given.
     */
    public void setPhoneHome(String phone_home) {
        this.phoneHome = phone_home;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1() {
        return address1;
    }

    public void setBossPosition(String bossPosition) {
        this.bossPosition = bossPosition;
    }

    public String getBossPosition() {
        return bossPosition;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setCompanyRuc(String companyRuc) {
        this.companyRuc = companyRuc;
    }

    public String getCompanyRuc() {
        return companyRuc;
    }

    /**
     * Stores the argument into status unchanged.
     */
    public void setStatus(String estado) {
        this.status = estado;
    }

    public String getStatus() {
        return status;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;

    }

    public String getPersonalEmail() {
        return this.personalEmail;
    }

    /**
     * Declared after its accessors and, like the other reference fields, null until set.
     */
    private String personalEmail;

    public void setContactPhone(String contactPhone) {
        this.contactPhone =  contactPhone;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setEmploymentType(String employmentType) {
        this.employmentType = employmentType;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public void setBossTelephone(String bossTelephone) {
        this.bossTelephone = bossTelephone;
    }

    public String getBossTelephone() {
        return bossTelephone;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getBossName() {
        return bossName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setModalities(ArrayList<String> modalities) {
        this.modalities = modalities;
    }

    /**
     * Returns the stored list itself, so callers can change this profile's modalities through it.
     */
    public ArrayList<String> getModalities() {
        return modalities;
    }

    /**
     * A primitive like shareLocation, so it is false unless set and can never be null.
     */
    public boolean isShareWorkExp() {
        return shareWorkExp;
    }

    public void setShareWorkExp(boolean shareWorkExp) {
        this.shareWorkExp = shareWorkExp;
    }

    /**
     * ProfileModel keys its cache by a separate string passed to setProfile, not by this value.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
