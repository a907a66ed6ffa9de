/*
 * Plain data holder pairing a position string with a TagContent that carries classid, tagid and
 * usertag strings; it has only getters and setters, with no checks or defaults.
 */
package com.gartelor.photoview;

public class Tagdate {
    private String Position;
    private TagContent tagdate;

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public TagContent getTagdate() {
        return tagdate;
    }

    public void setTagdate(TagContent tagdate) {
        this.tagdate = tagdate;
    }


    /**
     * Inner non-static class, so each instance needs an enclosing Tagdate instance to be created.
     */
    public class TagContent{
        private String classid;
        private String tagid;
        private String usertag;

        public String getClassid() {
            return classid;
        }

        public void setClassid(String classid) {
            this.classid = classid;
        }

        public String getTagid() {
            return tagid;
        }

        public void setTagid(String tagid) {
            this.tagid = tagid;
        }

        public String getUsertag() {
            return usertag;
        }

        public void setUsertag(String usertag) {
            this.usertag = usertag;
        }
    }
}
