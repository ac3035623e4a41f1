/*
 * Holds one grid photo as an id, small and large photo strings, and a long time value. The
 * no-argument constructor leaves the strings null and time at 0; the fields are public, so callers
 * can assign them directly or use the setters.
 */
package kz.ixlavel.ixlavel.models;

public class GridItem {
    public String id, photo_mini, photo_big;
    public long time;

    public GridItem(){    }

    public GridItem(String id, String photo_mini, String photo_big, long time) {
        this.id = id;
        this.photo_mini = photo_mini;
        this.photo_big = photo_big;
        this.time = time;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setPhotoMini(String photo_mini){
        this.photo_mini = photo_mini;
    }

    public void setPhotoBig(String photo_big){
        this.photo_big = photo_big;
    }

    public void setTime(long time){
        this.time = time;
    }

    public String getId(){
        return id;
    }

    public String getPhotoMini(){
        return photo_mini;
    }

    public String getPhotoBig(){
        return photo_big;
    }

    public long getTime(){
        return time;
    }
}
