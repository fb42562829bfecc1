package com.dalsato.vericheck;

public final class R {

    private R() { }

    public static final class color {
        public static int black = 2131034145;
        public static int body_color = 2131034146;
        public static int header_color = 2131034207;
        public static int ic_launcher_background = 2131034210;
        public static int white = 2131034889;

        private color() { }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() { }
    }

    public static final class drawable {
        public static int grey_wash_wall = 2131165319;
        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;
        public static int secondary_button = 2131165413;
        public static int text_white = 2131165415;
        public static int waecbkgrd = 2131165418;
        public static int yellow_button = 2131165419;

        private drawable() { }
    }

    public static final class id {
        public static int btnCancel = 2131230821;
        public static int btnCapMalCancel = 2131230822;
        public static int btnCapMalEvidence = 2131230823;
        public static int btnCapMalSubmit = 2131230824;
        public static int btnContinue = 2131230825;
        public static int btnExamSearch = 2131230826;
        public static int btnMalpractice = 2131230827;
        public static int btnSearch = 2131230828;
        public static int btnVerification = 2131230829;
        public static int btnWalkInCandidate = 2131230830;
        public static int btncamBack = 2131230831;
        public static int btncamCancel = 2131230832;
        public static int btncamSave = 2131230833;
        public static int btncamcapture = 2131230834;
        public static int btnmenuexit = 2131230835;
        public static int btnverify = 2131230836;
        public static int camera_preview = 2131230840;
        public static int cancelButton = 2131230841;
        public static int candName = 2131230843;
        public static int candNameTextview = 2131230844;
        public static int cand_data = 2131230845;
        public static int candidateInformationTextView = 2131230846;
        public static int captured_imageText = 2131230847;
        public static int centreLabel = 2131230854;
        public static int centreTextView = 2131230855;
        public static int confirmButton = 2131230870;
        public static int ddCenter = 2131230887;
        public static int ddCenterArea = 2131230888;
        public static int ddPaper = 2131230889;
        public static int ddState = 2131230890;
        public static int ddSubject = 2131230891;
        public static int ddSubjects = 2131230892;
        public static int ddcapmalOffence = 2131230893;
        public static int examNumberInputEditText = 2131230936;
        public static int examStateLabel = 2131230937;
        public static int examStateTextView = 2131230938;
        public static int firstNameLabel = 2131230947;
        public static int firstNameTextView = 2131230948;
        public static int genderLabel = 2131230961;
        public static int genderTextView = 2131230962;
        public static int imgCapmalpics = 2131230985;
        public static int imgPassport = 2131230986;
        public static int imgcapMalpix = 2131230987;
        public static int lblCandidateName = 2131231000;
        public static int lblCentreCode = 2131231001;
        public static int lblDobt = 2131231002;
        public static int lblExamno = 2131231003;
        public static int lblGender = 2131231004;
        public static int lblState = 2131231005;
        public static int lblVersion = 2131231006;
        public static int lblexamdiag = 2131231007;
        public static int lblmessage = 2131231008;
        public static int linearCanvas = 2131231015;
        public static int linearLayout1 = 2131231016;
        public static int linearLayout2 = 2131231017;
        public static int linearLayout3 = 2131231018;
        public static int linearLayout4 = 2131231019;
        public static int listSubjects = 2131231021;
        public static int main = 2131231024;
        public static int markAttendanceButton = 2131231025;
        public static int my_toolbar = 2131231085;
        public static int otherNameLabel = 2131231121;
        public static int otherNameTextView = 2131231122;
        public static int paperLabel = 2131231127;
        public static int paperSpinner = 2131231128;
        public static int paperTextView = 2131231129;
        public static int passportImageView = 2131231135;
        public static int pixLayout = 2131231142;
        public static int relativeCanvas = 2131231151;
        public static int spinnermultine = 2131231200;
        public static int spinnermultine2 = 2131231201;
        public static int subjectLabel = 2131231220;
        public static int subjectSpinner = 2131231221;
        public static int subjectTextView = 2131231222;
        public static int surface = 2131231226;
        public static int surnameLabel = 2131231227;
        public static int surnameTextView = 2131231228;
        public static int syncMalpractice = 2131231229;
        public static int synchAttendance = 2131231230;
        public static int textView1 = 2131231254;
        public static int textView2 = 2131231255;
        public static int textView3 = 2131231256;
        public static int textView4 = 2131231257;
        public static int textView5 = 2131231258;
        public static int textView6 = 2131231259;
        public static int textViewCentreNumber = 2131231260;
        public static int textViewDetails = 2131231261;
        public static int textViewExamNo = 2131231262;
        public static int textViewInvigilator = 2131231263;
        public static int textViewOffence = 2131231264;
        public static int textViewPaper = 2131231265;
        public static int textViewSubject = 2131231266;
        public static int txtCapMalDetails = 2131231295;
        public static int txtSearch = 2131231296;
        public static int txtcapMalExamnum = 2131231297;
        public static int txtcapalCentreNum = 2131231298;
        public static int txtcapmalInvigilator = 2131231299;

        private id() { }
    }

    public static final class layout {
        public static int activity_camera = 2131427356;
        public static int activity_capture_malpractice = 2131427357;
        public static int activity_launch_general = 2131427358;
        public static int activity_launch_nigeria = 2131427359;
        public static int activity_main_menu = 2131427360;
        public static int activity_splashscreen = 2131427361;
        public static int activity_verification = 2131427362;
        public static int activity_waec_verification = 2131427363;
        public static int activity_walk_in_candidate = 2131427364;
        public static int search_dialog = 2131427440;
        public static int spinner_center_multiline = 2131427444;
        public static int spinner_multiline = 2131427445;
        public static int toolbar = 2131427447;
        public static int walk_in_candidate_examination_number_dialog = 2131427448;

        private layout() { }
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() { }
    }

    public static final class string {
        public static int action_settings = 2131755035;
        public static int app_name = 2131755037;
        public static int app_version = 2131755038;
        public static int client_code = 2131755057;
        public static int db_version = 2131755058;
        public static int please_select_task = 2131755172;

        private string() { }
    }

    public static final class style {
        public static int Base_Theme_Waectest = 2131820664;
        public static int Theme_Waectest = 2131821173;

        private style() { }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() { }
    }

}
