/*
 * A mutable value pairing a category id with an s3 index. Together the two numbers identify one
 * starred image.
 */
package com.galdelix.s3photo.starring;

public class Star {
    private int categoryId;
    private int s3Index;
    public final int getCategoryId() {
        return categoryId;
    }

    /**
     * Star defines no equals, so lookups compare both fields explicitly, as StarList.listContains
     * does.
     */
    public Star(int categoryId, int s3Index) {
        this.categoryId = categoryId;
        this.s3Index = s3Index;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public final int getS3Index() {
        return s3Index;
    }

    public final void setS3Index(int s3Index) {
        this.s3Index = s3Index;
    }
}
