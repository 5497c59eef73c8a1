/*
 * Eagerly created singleton with two untyped Object slots, named for an image and a list; each
 * getter returns whatever its setter last stored, or null before any set, without synchronization.
 */
package tv.pps.tpad.imagelogic;

public class RetainCache {

    private static final RetainCache retainCache = new RetainCache();

    private RetainCache() {
    }

    public static RetainCache getInstance() {
        return retainCache;
    }

    private Object imageObject;

    public Object getImageObject() {
        return imageObject;
    }

    public void setImageObject(Object object) {
        this.imageObject = object;
    }

    private Object listObject;

    public Object getListObject() {
        return listObject;
    }

    public void setListObject(Object object) {
        this.listObject = object;
    }

}
