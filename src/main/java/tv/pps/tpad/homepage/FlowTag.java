/*
 * Holds the card width and a type code fixed at 1 that the homepage grid attaches to each FlowView
 * card.
 */
package tv.pps.tpad.homepage;

/**
 * FlowView中使用的标签类。
 */
public class FlowTag {

    /** FlowView标签方法：FlowTag宽度*/
    private int width;
    
    /** 标签类型*/
    public final int typeCode;
    
    

    public FlowTag() {
        super();
        this.typeCode = 1;
    }

    
    /**
     * 标签方法：FlowTag宽度
     * @param width  FlowTag宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

}
