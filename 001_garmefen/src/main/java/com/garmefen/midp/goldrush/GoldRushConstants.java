/*
 * Holds the shared numeric and string constants of the game. Classes that implement the interface,
 * such as Dynamite, Explosion and ExplItem, use the names without qualification. The game image
 * numbers double as values in the animation tables and as results of Explosion.getExplImage. The
 * other groups are flag bits, direction codes, menu and status image numbers, resource path
 * pieces, and handler return codes.
 */
package com.garmefen.midp.goldrush;

import javax.microedition.lcdui.Graphics;

/**
 * Constant data for the entire game 
 */
public interface GoldRushConstants {
    // Image Size
    int IMAGE_WIDTH = 176;
    int IMAGE_HEIGHT = 208;
    
    // resource base path
    String PATH = "/com/garmefen/midp/goldrush/";
    
    // directory paths
    String LEVELDIR = "levels/";
    String GAMEDIR = "img/game/";
    String STATUSDIR = "img/status/";
    String MENUDIR = "img/menu/";
    String HELPDIR = "help/";
    
    // images extension
    String IMGEXT = ".png";
    
    // prefixes
    String LEVELID = "l";
    String IMAGEID = "i";
    String HELPID = "h";
    
    // name of the record store
    String RECORD_NAME = "gr18";

    // used when creating/getting images
    int TOPLEFT = Graphics.TOP | Graphics.LEFT;
    
    // lower and higher level to navigate
    int MAX_LEVEL = 10;
    int MIN_LEVEL = 1;

    // used to activate handle function
    int HANDLE_PLAYER = 1;
    int HANDLE_KEY = 2;
    int HANDLE_DYNAMITE = 0x04;
    int HANDLE_EXPLOSION = 0x08;
    int HANDLE_CART = 0x10;
    int HANDLE_WATER = 0x20;
    int HANDLE_REST = 0x40;
    /**
     * The HANDLE_ values are separate single bits (1, 2, 4, 8, 16, 32, 64), so they can be
     * combined into one mask and tested one by one. ALL_ACTION is 1 | 16 | 8 = 25, which leaves
     * out the key, dynamite, water and rest bits.
     */
    int ALL_ACTION = HANDLE_PLAYER | HANDLE_CART | HANDLE_EXPLOSION;

    int[] ACTION_ARRAY = {91, 61, 27, 29};

    // directions
    int WEST = 0;
    int SOUTH = 1;
    int NORTH = 2;
    int EAST = 3;

    // statusbar imgs
    int STATUS_DYNAMITE = 0;
    int STATUS_GOLD = 1;
    int STATUS_PICK = 2;
    int STATUS_METER = 3;
    int STATUS_LIMIT = 4;
    int STATUS_NUM = 5;
    /**
     * STATUS_BAR is 15, well past the 0 to 5 run of the other status numbers.
     */
    int STATUS_BAR = 0xf;

    // menu imgs
    int SPLASH = 0;
    int ARROW_DOWN = 1;
    int ARROW_UP = 2;
    int MENU_CREDITS = 3;
    int MENU_NOTE = 4;
    int MENU_END_GAME = 5;
    int MENU_END_LEVEL = 6;
    int MENU_FAILED = 7;
    int MENU_LOADING = 8;
    int MENU_NAIL_GOLD = 9;
    int MENU_NAIL = 10;

    // game imgs
    int BG1 = 0;
    /**
     * Game image numbers run without gaps from 0 to 99, so all of them fit in a signed byte. A
     * BlockField or FieldDisplay holding them keeps them unchanged through its byte casts and
     * comparisons. Renumbering past 127 would break that.
     */
    int BG2 = 1;
    int BG3 = 2;
    int BG_EXPL = 3;
    int BUSH_1 = 4;
    int BUSH_2 = 5;
    int DYNAMITE1 = 6;
    int DYNAMITE2 = 7;
    int DYNAMITE3 = 8;
    int DYNAMITE4 = 9;
    int DYNAMITE5 = 10;
    /**
     * DYNAMITE0 follows DYNAMITE5 in number but is not part of Dynamite.imgArray, which animates
     * only 6 to 10.
     */
    int DYNAMITE0 = 11;
    /**
     * Explosion.imgArray plays these as 12, 13, 14, 15 and then 14 again.
     */
    int EXPL1 = 12;
    int EXPL2 = 13;
    int EXPL3 = 14;
    int EXPL4 = 15;
    int WATER1_1 = 16;
    int WATER1_2 = 17;
    int WATER1_3 = 18;
    int WATER1_4 = 19;
    int WATER2_1 = 20;
    int WATER2_2 = 21;
    int WATER3_1 = 22;
    int WATER3_2 = 23;
    int WATER4_1 = 24;
    int WATER4_2 = 25;
    int GOLD1 = 26;
    int GOLD2 = 27;
    int GOLD3 = 28;
    int HARDROCK1 = 29;
    int HARDROCK2 = 30;
    int HARDROCK3 = 31;
    int MAN_DEAD_EXPL = 32;
    int MAN_DEAD_DROWNED = 33;
    int MAN_HACK_E1 = 34;
    int MAN_HACK_E2 = 35;
    int MAN_HACK_E3 = 36;
    int MAN_HACK_N1 = 37;
    int MAN_HACK_N2 = 38;
    int MAN_HACK_N3 = 39;
    int MAN_HACK_S1 = 40;
    int MAN_HACK_S2 = 41;
    int MAN_HACK_S3 = 42;
    int MAN_HACK_W1 = 43;
    int MAN_HACK_W2 = 44;
    int MAN_HACK_W3 = 45;
    int MAN_WAVE1 = 46;
    int MAN_WAVE2 = 47;
    int MAN_SLEEP = 48;
    int MAN_LIGHT1 = 49;
    int MAN_LIGHT2 = 50;
    int MAN_WALK_E1 = 51;
    int MAN_WALK_E2 = 52;
    int MAN_WALK_N1 = 53;
    int MAN_WALK_N2 = 54;
    int MAN_WALK_S1 = 55;
    int MAN_WALK_S2 = 56;
    int MAN_WALK_W1 = 57;
    int MAN_WALK_W2 = 58;
    int PICK = 59;
    int ROCK1 = 60;
    int ROCK2 = 61;
    int ROCK3 = 62;
    int ROCK_GOLD = 63;
    int TRACK_BROKEN_CROSS = 64;
    int TRACK_BROKEN_EW = 65;
    int TRACK_BROKEN_NS = 66;
    int TRACK_CROSS_CART_EW = 67;
    int TRACK_CROSS_CART_NS = 68;
    int TRACK_CROSS = 69;
    int TRACK_CROSS_ROCK_EW = 70;
    int TRACK_CROSS_ROCK_NS = 71;
    int TRACK_CART_EW = 72;
    int TRACK_EW = 73;
    int TRACK_ROCK_EW = 74;
    int TRACK_MAN_E = 75;
    int TRACK_MAN_N = 76;
    int TRACK_MAN_S = 77;
    int TRACK_MAN_W = 78;
    int TRACK_CART_NS = 79;
    int TRACK_NS = 80;
    int TRACK_ROCK_NS = 81;
    int STOPPER_E = 82;
    int STOPPER_N = 83;
    int STOPPER_S = 84;
    int STOPPER_W = 85;
    int TUNNEL_E = 86;
    int EXIT_TUNNEL = 87;
    int TUNNEL_MAN_E = 88;
    int TUNNEL_MAN_N = 89;
    int TUNNEL_MAN_S = 90;
    int TUNNEL_MAN_W = 91;
    int TUNNEL_N = 92;
    int TUNNEL_S = 93;
    int TUNNEL_W = 94;
    int START_TUNNEL = 95;
    int TREE_1 = 96;
    int TREE_2 = 97;
    int TREES_1 = 98;
    int TREES_2 = 99;

    // Any Data in the blockfield
    int NONE = 0;

    // returnflags for the player handler
    int MOVE_WEST = 1;
    /**
     * Player return codes are plain sequential numbers, not bits. MOVE_WEST | MOVE_EAST gives 3,
     * which is MOVE_NORTH, so compare them with equality only.
     */
    int MOVE_EAST = 2;
    int MOVE_NORTH = 3;
    int MOVE_SOUTH = 4;
    int RESTART = 5;
    int NOTIFY_EXIT = 6;
    int HACK = 7;
    int DYNAMITE = 8;
    int NOTIFY_FAILED = 9;

    /**
     * WAIT_AMOUNT is derived, so changing REST_COUNTER moves it too; a value of 8 would make it
     * 72.
     */
    int REST_COUNTER = 7;
    // wait amount is 63
    int WAIT_AMOUNT = (REST_COUNTER * 9);
}
