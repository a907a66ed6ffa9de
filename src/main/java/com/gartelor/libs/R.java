package com.gartelor.libs;

public final class R {
    public static final class attr {
        /** 边框大小  可全可指定四个方向的边
        */
        public static final int border=0x7f010000;
        /** 底部边框
         */
        public static final int border_bottom=0x7f010004;
        /** 边框颜色
         */
        public static final int border_color=0x7f010006;
        /** 边框是否允许显示
         */
        public static final int border_enable=0x7f010005;
        /** 左边边框
        */
        public static final int border_left=0x7f010001;
        /** 右边边框
         */
        public static final int border_right=0x7f010003;
        /** 上边边框
         */
        public static final int border_top=0x7f010002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200aa;
    }
    public static final class layout {
        public static final int w_dialog=0x7f0300e2;
        public static final int w_progress_bar=0x7f0300fa;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class styleable {
        /** Attributes that can be used with a gartelor.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #gartelor_border 0}</code></td><td> 边框大小  可全可指定四个方向的边
        </td></tr>
           <tr><td><code>{@link #gartelor_border_bottom 4}</code></td><td> 底部边框
         </td></tr>
           <tr><td><code>{@link #gartelor_border_color 6}</code></td><td> 边框颜色
         </td></tr>
           <tr><td><code>{@link #gartelor_border_enable 5}</code></td><td> 边框是否允许显示
         </td></tr>
           <tr><td><code>{@link #gartelor_border_left 1}</code></td><td> 左边边框
        </td></tr>
           <tr><td><code>{@link #gartelor_border_right 3}</code></td><td> 右边边框
         </td></tr>
           <tr><td><code>{@link #gartelor_border_top 2}</code></td><td> 上边边框
         </td></tr>
           </table>
           @see #gartelor_border
           @see #gartelor_border_bottom
           @see #gartelor_border_color
           @see #gartelor_border_enable
           @see #gartelor_border_left
           @see #gartelor_border_right
           @see #gartelor_border_top
         */
        public static final int[] gartelor = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>边框大小  可全可指定四个方向的边
          
          <p>This may also be a reference to a resource (in the form
           "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
           theme attribute (in the form
           "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>Must be a dimension, which is a floating point number
           appended with a unit such as "<code>14.5sp</code>".
           Available units are: px (pixels), dip (device independent pixels),
           sp (scaled pixels based on preferred font size), in (inches), and mm
           (millimeters).
          
          @attr description
        */
        public static final int gartelor_border = 0;
        /**
          <p>底部边框
          
          <p>This may also be a reference to a resource (in the form
           "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
           theme attribute (in the form
           "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>Must be a dimension, which is a floating point number
           appended with a unit such as "<code>14.5sp</code>".
           Available units are: px (pixels), dip (device independent pixels),
           sp (scaled pixels based on preferred font size), in (inches), and mm
           (millimeters).
          
          @attr description
        */
        public static final int gartelor_border_bottom = 4;
        /**
          <p>边框颜色
          
          <p>This may be a reference to a resource (in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>")
           or theme attribute (in the form "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>May be one of the following constant values.</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
           <tr><td><code>black</code></td><td>#000</td><td> </td></tr>
           <tr><td><code>darkgray</code></td><td>#444</td><td> </td></tr>
           <tr><td><code>gray</code></td><td>#888</td><td> </td></tr>
           <tr><td><code>lightgray</code></td><td>#ccc</td><td> </td></tr>
           <tr><td><code>white</code></td><td>#fff</td><td> </td></tr>
           <tr><td><code>red</code></td><td>#f00</td><td> </td></tr>
           <tr><td><code>green</code></td><td>#0f0</td><td> </td></tr>
           <tr><td><code>blue</code></td><td>#00f</td><td> </td></tr>
           <tr><td><code>yellow</code></td><td>#ff0</td><td> </td></tr>
           <tr><td><code>cyan</code></td><td>#0ff</td><td> </td></tr>
           <tr><td><code>magenta</code></td><td>#f0f</td><td> </td></tr>
           <tr><td><code>aqua</code></td><td>#0ff</td><td> </td></tr>
           <tr><td><code>fuchsia</code></td><td>#f0f</td><td> </td></tr>
           <tr><td><code>darkgrey</code></td><td>#444</td><td> </td></tr>
           <tr><td><code>grey</code></td><td>#888</td><td> </td></tr>
           <tr><td><code>lightgrey</code></td><td>#ccc</td><td> </td></tr>
           <tr><td><code>lime</code></td><td>#0f0</td><td> </td></tr>
           <tr><td><code>maroon</code></td><td>#800000</td><td> </td></tr>
           <tr><td><code>navy</code></td><td>#000080</td><td> </td></tr>
           <tr><td><code>olive</code></td><td>#808000</td><td> </td></tr>
           <tr><td><code>purple</code></td><td>#800080</td><td> </td></tr>
           <tr><td><code>silver</code></td><td>#c0c0c0</td><td> </td></tr>
           <tr><td><code>teal</code></td><td>#008080</td><td> </td></tr>
           </table>
          
          @attr description
        */
        public static final int gartelor_border_color = 6;
        /**
          <p>边框是否允许显示
          @attr description
        */
        public static final int gartelor_border_enable = 5;
        /**
          <p>左边边框
          
          <p>This may also be a reference to a resource (in the form
           "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
           theme attribute (in the form
           "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>Must be a dimension, which is a floating point number
           appended with a unit such as "<code>14.5sp</code>".
           Available units are: px (pixels), dip (device independent pixels),
           sp (scaled pixels based on preferred font size), in (inches), and mm
           (millimeters).
          
          @attr description
        */
        public static final int gartelor_border_left = 1;
        /**
          <p>右边边框
          
          <p>This may also be a reference to a resource (in the form
           "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
           theme attribute (in the form
           "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>Must be a dimension, which is a floating point number
           appended with a unit such as "<code>14.5sp</code>".
           Available units are: px (pixels), dip (device independent pixels),
           sp (scaled pixels based on preferred font size), in (inches), and mm
           (millimeters).
          
          @attr description
        */
        public static final int gartelor_border_right = 3;
        /**
          <p>上边边框
          
          <p>This may also be a reference to a resource (in the form
           "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
           theme attribute (in the form
           "<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>").
           <p>Must be a dimension, which is a floating point number
           appended with a unit such as "<code>14.5sp</code>".
           Available units are: px (pixels), dip (device independent pixels),
           sp (scaled pixels based on preferred font size), in (inches), and mm
           (millimeters).
          
          @attr description
        */
        public static final int gartelor_border_top = 2;
    };
}
