/*
 * Holds plain mutable values in four independent field groups: the recipe fields without a suffix,
 * and groups marked by the suffixes 2, 3 and 4. Each extra constructor fills one group and leaves
 * every other field at its default of 0 or null. Group 4 has no constructor and is filled only
 * through its setters. Callers must read the getters of the group they filled.
 */
package com.welsabex.worldcuisinerecipes;

//This is our Contact Class, with the necessary setters and getters.
public class Contact {
    //The variables
    int _id,_sid2,_id3,_id4;
    /**
     * _id2 is a String, separate from the int _sid2, so setID2 and setSID2 write different fields.
     */
    String _name,_imageurl,_duration,_ingrediants,_directions,_servings,_calory,_nutfacts,_id2,_name2,_ingrediants2,_note4,_settime4,_ringtime4,_url3,_response3;

    //The empty constructor
    public Contact(){

    }
    //The constructor with an id.
    public Contact(int id,String name,String imageurl,String duration,String ingrediants,String directions,String servings,String calory,String nutfacts){
        // Sets _id along with the eight recipe fields and touches no other group.
        this._id = id;
        this._name=name;
        this._imageurl=imageurl;
        this._duration=duration;
        this._ingrediants=ingrediants;
        this._directions = directions;
        this._servings = servings;
        this._calory = calory;
        this._nutfacts = nutfacts;
    }
    //The constructor without an id.
    public Contact(String name,String imageurl,String duration,String ingrediants,String directions,String servings,String calory,String nutfacts){
        // _id keeps its default 0 here and must be set with setID if the caller needs it.
        this._name=name;
        this._imageurl=imageurl;
        this._duration=duration;
        this._ingrediants=ingrediants;
        this._directions = directions;
        this._servings = servings;
        this._calory = calory;
        this._nutfacts = nutfacts;
    }
    //Getting given id
    public int getID(){
        return this._id;
    }
    //Setting new ID
    public void setID(int id){
        this._id = id;
    }
    //Getting name
    public String getName(){
        return this._name;
    }
    //Setting new Name
    public void setName(String name){
        this._name = name;
    }
    //Getting ImageURL
    public String getImageurl(){
        return this._imageurl;
    }
    //Setting ImageURL
    public void setImageurl(String imageurl){
        this._imageurl = imageurl;
    }
    /**
     * All recipe values, including duration, servings and calories, are kept as Strings, so this
     * class does no parsing or range checks.
     */
    public String getDuration(){
        return this._duration;
    }
    public void setDuration(String duration){
        this._duration = duration;
    }
    public String getIngrediants(){
        return this._ingrediants;
    }
    public void setIngrediants(String ingrediants){
        this._ingrediants = ingrediants;
    }
    public String getDirections(){
        return this._directions;
    }
    public void setDirections(String directions){
        this._directions = directions;
    }

    public String getServings(){
        return this._servings;
    }

    public void setServings(String servings){this._servings = servings;}

    public String getCalory(){
        return this._calory;
    }

    public void setCalory(String calory){this._calory=calory;}

    public String getNutfacts(){
        return this._nutfacts;
    }

    public void setNutfacts(String nutfacts){this._nutfacts = nutfacts;}

    public Contact(String id, String name, String ingrediant) {

        // Fills only the suffix-2 strings; _sid2 stays 0 until setSID2 is called.
        this._id2 = id;
        this._name2 = name;
        this._ingrediants2 = ingrediant;

    }


    public int getSID2() {
        return this._sid2;
    }

    public String getID2() {
        return this._id2;
    }

    public String getName2() {
        return this._name2;
    }

    public String getIng2() {
        return this._ingrediants2;
    }

    public void setSID2(int id) {
        this._sid2 = id;
    }

    public void setID2(String id) {
        this._id2 = id;
    }

    public void setName2(String name) {
        this._name2 = name;
    }

    public void setIng2(String ingrediant) {
        this._ingrediants2 = ingrediant;
    }

    public Contact(String url,String response) {

        // Fills _url3 and _response3 only; _id3 stays 0 until setID3 is called.
        this._url3 = url;
        this._response3 = response;

    }

    public int getID3() {
        return this._id3;
    }
    public String getURL3() {
        return this._url3;
    }
    public String getRESPONSE3() {
        return this._response3;
    }

    public void setID3(int id) {
        this._id3 = id;
    }

    public void setURL3(String url) {
        this._url3 = url;
    }

    public void setRESPONSE3(String response) {
        this._response3 = response;
    }

    /**
     * The suffix-4 group is reachable only through these accessors, and a new Contact returns 0
     * and null from them until they are set.
     */
    public int getID4() {
        return this._id4;
    }
    public String getSETTIME4() {
        return this._settime4;
    }
    public String getRINGTIME4() {
        return this._ringtime4;
    }
    public String getNOTE4() {
        return this._note4;
    }

    public void setID4(int id) {
        this._id4 = id;
    }

    public void setSETTIME4(String settime) {
        this._settime4 = settime;
    }
    public void setRINGTIME4(String ringtime) {
        this._ringtime4 = ringtime;
    }
    public void setNOTE4(String note) {
        this._note4 = note;
    }


}
