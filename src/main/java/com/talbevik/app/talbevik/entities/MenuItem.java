/*
 * Menu entry whose kind follows the constructor: a title and photo give a header, a title alone an
 * item, and no arguments a footer. The header values also fill User's name and photo.
 */
package com.talbevik.app.talbevik.entities;

public class MenuItem  extends User {
    public String title;
    public String photo;
    public MenuItemType menuItemType;

    public MenuItem(String title, String photo){
        super(title, photo);
        this.title = title;
        this.photo = photo;
        this.menuItemType = MenuItemType.HEADAER;
    }
    public MenuItem(String title){
        super(null,null);
        this.title = title;
        this.menuItemType = MenuItemType.ITEM;
    }
    public MenuItem(){
        super(null,null);
        this.menuItemType = MenuItemType.FOOTER;
    }
}
