/*
 * Cached list of regions, each an id and a name, built on BaseCacheModel. Its toString combines
 * the verbose form of every region with the inherited cache fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class RegionListModel extends BaseCacheModel {
    private ArrayList<RegionData> data;
    
    
    /**
     * An inner, non-static class, so each instance belongs to an enclosing RegionListModel.
     */
    public class RegionData {
        private String id;
        private String name;
        
        /**
         * @return the id
         */
        public String getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
        /**
         * @return the name
         */
        public String getName() {
            return name;
        }
        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }
        
        public String toVerboseString() {
            return "RegionData [id=" + id + ", name=" + name + "]";
        }

        @Override
        public String toString(){
            return name;
        }
    }
    
    /**
     * @return the data
     */
    public ArrayList<RegionData> getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(ArrayList<RegionData> data) {
        this.data = data;
    }
    
    

    @Override
    public String toString() {
        // Prints the regions through dataToVerboseString together with the inherited cache fields.
        return "RegionListModel [data=" + dataToVerboseString() + ", lifelimit="
                + lifelimit + ", size=" + size + ", offset=" + offset
                + ", status=" + status + ", statuscode=" + statuscode + "]";
    }

    /**
     * A null list gives "{}", and entries are joined with no separator, for example "{RegionData
     * [id=1, name=A]RegionData [id=2, name=B]}".
     */
    public String dataToVerboseString() {
        StringBuilder ret = new StringBuilder();
        ret.append("{");
        
        if (data != null)
        for (RegionData r : data) {
            ret.append(r.toVerboseString());
        }

        ret.append("}");
        return ret.toString();
    }
}
