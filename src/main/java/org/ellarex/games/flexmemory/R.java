package org.ellarex.games.flexmemory;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int flip_in = 2130968577;
        public static final int flip_out = 2130968578;
        public static final int from_left = 2130968579;
        public static final int hold = 2130968580;
        public static final int layout_fade_in = 2130968581;
        public static final int to_left = 2130968582;
    }

    public static final class animator {
        public static final int fragment_appear = 2131034112;
        public static final int fragment_disappear = 2131034113;
        public static final int fragment_slide_left_enter = 2131034114;
        public static final int fragment_slide_left_exit = 2131034115;
        public static final int fragment_slide_right_enter = 2131034116;
        public static final int fragment_slide_right_exit = 2131034117;
    }

    public static final class array {
        public static final int gradients = 2131230720;
        public static final int masks = 2131230722;
        public static final int other = 2131230723;
        public static final int pref_num_cols_entries = 2131230724;
        public static final int pref_num_cols_values = 2131230725;
        public static final int solids = 2131230721;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int blue = 2131296259;
        public static final int cyan = 2131296263;
        public static final int green = 2131296261;
        public static final int hotpink = 2131296271;
        public static final int lightblue = 2131296260;
        public static final int lightcyan = 2131296264;
        public static final int lightgreen = 2131296262;
        public static final int lighthotpink = 2131296272;
        public static final int lightmagenta = 2131296266;
        public static final int lightpink = 2131296270;
        public static final int lightred = 2131296258;
        public static final int lightyellow = 2131296268;
        public static final int magenta = 2131296265;
        public static final int pink = 2131296269;
        public static final int pre_border_color = 2131296256;
        public static final int red = 2131296257;
        public static final int yellow = 2131296267;
    }

    public static final class dimen {
        public static final int pre_border_round = 2131558401;
        public static final int pre_border_size = 2131558400;
        public static final int tileset_entry_offset = 2131558402;
    }

    public static final class drawable {
        public static final int base = 2130837504;
        public static final int base_shadow = 2130837505;
        public static final int dummy = 2130837506;
        public static final int icon = 2130837507;
        public static final int icon_small = 2130837508;
        public static final int icon_smaller = 2130837509;
        public static final int img_back = 2130837510;
        public static final int img_bee = 2130837511;
        public static final int img_bell = 2130837512;
        public static final int img_bomb = 2130837513;
        public static final int img_butterfly = 2130837514;
        public static final int img_camera = 2130837515;
        public static final int img_cards = 2130837516;
        public static final int img_chesspiece = 2130837517;
        public static final int img_coffee = 2130837518;
        public static final int img_controller = 2130837519;
        public static final int img_cookie = 2130837520;
        public static final int img_drawingboard = 2130837521;
        public static final int img_fish = 2130837522;
        public static final int img_flower = 2130837523;
        public static final int img_fox = 2130837524;
        public static final int img_guitar = 2130837525;
        public static final int img_hat = 2130837526;
        public static final int img_heart = 2130837527;
        public static final int img_highhat = 2130837528;
        public static final int img_keys = 2130837529;
        public static final int img_ladybug = 2130837530;
        public static final int img_lifereef = 2130837531;
        public static final int img_lightbulb = 2130837532;
        public static final int img_lightning = 2130837533;
        public static final int img_palette = 2130837534;
        public static final int img_penquin = 2130837535;
        public static final int img_poerdrill = 2130837536;
        public static final int img_potatohead = 2130837537;
        public static final int img_star = 2130837538;
        public static final int img_tools = 2130837539;
        public static final int img_tools2 = 2130837540;
        public static final int img_tower = 2130837541;
        public static final int img_toys = 2130837542;
        public static final int img_trafficlight = 2130837543;
        public static final int img_weather = 2130837544;
        public static final int mini = 2130837545;
        public static final int question = 2130837546;
        public static final int tux_android = 2130837547;
        public static final int tux_angrybird = 2130837548;
        public static final int tux_babouche = 2130837549;
        public static final int tux_back = 2130837550;
        public static final int tux_batman = 2130837551;
        public static final int tux_buaby = 2130837552;
        public static final int tux_casear = 2130837553;
        public static final int tux_chewbacca = 2130837554;
        public static final int tux_daredevil = 2130837555;
        public static final int tux_devil = 2130837556;
        public static final int tux_dora = 2130837557;
        public static final int tux_fairy = 2130837558;
        public static final int tux_gandalf = 2130837559;
        public static final int tux_garfield = 2130837560;
        public static final int tux_hellokitty = 2130837561;
        public static final int tux_homer = 2130837562;
        public static final int tux_indianajones = 2130837563;
        public static final int tux_ironman = 2130837564;
        public static final int tux_jedi = 2130837565;
        public static final int tux_jigglypux = 2130837566;
        public static final int tux_misterbean = 2130837567;
        public static final int tux_obelix = 2130837568;
        public static final int tux_pharao = 2130837569;
        public static final int tux_pigglet = 2130837570;
        public static final int tux_playbunny = 2130837571;
        public static final int tux_princess = 2130837572;
        public static final int tux_r2d2 = 2130837573;
        public static final int tux_ratatoui = 2130837574;
        public static final int tux_ravingrabbit = 2130837575;
        public static final int tux_santaclause = 2130837576;
        public static final int tux_sherlockholmes = 2130837577;
        public static final int tux_silversurfer = 2130837578;
        public static final int tux_smurph = 2130837579;
        public static final int tux_sonic = 2130837580;
        public static final int tux_spiderman = 2130837581;
        public static final int tux_spongebob = 2130837582;
        public static final int tux_viking = 2130837583;
        public static final int tux_winnie = 2130837584;
        public static final int tux_yoda = 2130837585;
        public static final int zzz_back = 2130837586;
        public static final int zzz_gradient_blue = 2130837587;
        public static final int zzz_gradient_cyan = 2130837588;
        public static final int zzz_gradient_green = 2130837589;
        public static final int zzz_gradient_hotpink = 2130837590;
        public static final int zzz_gradient_magenta = 2130837591;
        public static final int zzz_gradient_pink = 2130837592;
        public static final int zzz_gradient_red = 2130837593;
        public static final int zzz_gradient_yellow = 2130837594;
        public static final int zzz_mask_rounded = 2130837595;
        public static final int zzz_mask_square = 2130837596;
        public static final int zzz_solid_blue = 2130837597;
        public static final int zzz_solid_cyan = 2130837598;
        public static final int zzz_solid_green = 2130837599;
        public static final int zzz_solid_hotpink = 2130837600;
        public static final int zzz_solid_magenta = 2130837601;
        public static final int zzz_solid_pink = 2130837602;
        public static final int zzz_solid_red = 2130837603;
        public static final int zzz_solid_yellow = 2130837604;
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131689490;
        public static final int about = 2131689473;
        public static final int about_menu = 2131689514;
        public static final int about_top = 2131689472;
        public static final int bottom = 2131689492;
        public static final int builtin_gallery = 2131689474;
        public static final int create_back_image = 2131689481;
        public static final int create_back_text = 2131689480;
        public static final int create_context_edit = 2131689507;
        public static final int create_context_remove = 2131689506;
        public static final int create_mask = 2131689478;
        public static final int create_mask_text = 2131689477;
        public static final int create_menu_add = 2131689510;
        public static final int create_menu_cancel = 2131689509;
        public static final int create_menu_done = 2131689508;
        public static final int create_name = 2131689483;
        public static final int create_relative_back = 2131689479;
        public static final int create_relative_mask = 2131689476;
        public static final int create_tile_list = 2131689482;
        public static final int create_top = 2131689475;
        public static final int game_menu_giveup = 2131689512;
        public static final int game_menu_refresh = 2131689511;
        public static final int grid = 2131689491;
        public static final int moves = 2131689494;
        public static final int pieceBackImage = 2131689488;
        public static final int pieceContainer = 2131689487;
        public static final int pieceFrontImage = 2131689489;
        public static final int pref_menu = 2131689513;
        public static final int quit_menu = 2131689515;
        public static final int size_list = 2131689499;
        public static final int size_select_frag = 2131689497;
        public static final int size_table = 2131689495;
        public static final int size_text = 2131689498;
        public static final int size_top = 2131689496;
        public static final int tile_select_frag = 2131689485;
        public static final int tile_select_size = 2131689486;
        public static final int tileset_context_copy = 2131689518;
        public static final int tileset_context_edit = 2131689517;
        public static final int tileset_context_remove = 2131689516;
        public static final int tileset_context_store = 2131689520;
        public static final int tileset_context_view = 2131689519;
        public static final int tileset_create = 2131689521;
        public static final int tileset_entry_back = 2131689503;
        public static final int tileset_entry_desc = 2131689502;
        public static final int tileset_entry_first = 2131689504;
        public static final int tileset_entry_name = 2131689501;
        public static final int tileset_select = 2131689505;
        public static final int tilset_entry_images = 2131689500;
        public static final int timer = 2131689493;
        public static final int tv_name = 2131689484;
    }

    public static final class integer {
        public static final int flipDuration = 2131492864;
        public static final int num_columns = 2131492866;
        public static final int tile_base_size = 2131492865;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int about_activity = 2130903041;
        public static final int builtin_gallery = 2130903042;
        public static final int create = 2130903043;
        public static final int create_empty = 2130903044;
        public static final int crop_selector = 2130903045;
        public static final int main = 2130903046;
        public static final int piece = 2130903047;
        public static final int piece_grid = 2130903048;
        public static final int size_entry = 2130903049;
        public static final int size_main = 2130903050;
        public static final int size_select = 2130903051;
        public static final int tileset_entry = 2130903052;
        public static final int tileset_select = 2130903053;
    }

    public static final class menu {
        public static final int create_context_menu = 2131623936;
        public static final int create_menu = 2131623937;
        public static final int game_menu = 2131623938;
        public static final int main_menu = 2131623939;
        public static final int tileset_context_menu = 2131623940;
        public static final int tileset_menu = 2131623941;
    }

    public static final class plurals {
        public static final int game_n_moves = 2131427328;
    }

    public static final class string {
        public static final int about_name = 2131361793;
        public static final int app_description = 2131361839;
        public static final int app_name = 2131361792;
        public static final int back_tile = 2131361809;
        public static final int create_add = 2131361823;
        public static final int create_back_text = 2131361828;
        public static final int create_builtin_title = 2131361825;
        public static final int create_desc = 2131361811;
        public static final int create_empty = 2131361830;
        public static final int create_failed = 2131361824;
        public static final int create_frame_text = 2131361829;
        public static final int create_menu_done = 2131361818;
        public static final int create_menu_edit = 2131361821;
        public static final int create_menu_remove = 2131361820;
        public static final int create_name_hint = 2131361819;
        public static final int create_new_mask = 2131361827;
        public static final int create_no_crop_app = 2131361826;
        public static final int create_no_name = 2131361822;
        public static final int create_tileset_name = 2131361798;
        public static final int first_tile = 2131361810;
        public static final int from_builtin = 2131361815;
        public static final int from_camera = 2131361813;
        public static final int from_image = 2131361814;
        public static final int from_method = 2131361816;
        public static final int game_finished = 2131361807;
        public static final int game_giveup = 2131361806;
        public static final int game_load_failed = 2131361804;
        public static final int game_name = 2131361794;
        public static final int game_play_more = 2131361808;
        public static final int game_reshuffle = 2131361805;
        public static final int pieceBackDesc = 2131361802;
        public static final int pieceFrontDesc = 2131361803;
        public static final int pref_flip_dur = 2131361836;
        public static final int pref_flip_duration = 2131361832;
        public static final int pref_name = 2131361834;
        public static final int pref_num_cols = 2131361835;
        public static final int pref_user_data = 2131361838;
        public static final int pref_user_dir = 2131361833;
        public static final int pref_user_directory = 2131361837;
        public static final int prefs_num_columns = 2131361831;
        public static final int quit_name = 2131361795;
        public static final int size_select_name = 2131361797;
        public static final int tileset_context_store_name = 2131361800;
        public static final int tileset_context_view_name = 2131361799;
        public static final int tileset_sample_name = 2131361817;
        public static final int tileset_save_failed = 2131361812;
        public static final int tileset_select_name = 2131361796;
        public static final int tileset_store_msg = 2131361801;
    }

    public static final class style {
        public static final int GalleryItem = 2131165184;
    }

    public static final class xml {
        public static final int prefs = 2131099648;
    }
}
