/*
 * Holds fixed game tables as fields of an interface, so each is implicitly public, static and
 * final and is shared by every class that reads or implements it. The string tables are filled by
 * the static helper methods below, which run once when the interface is first initialized, in the
 * order the fields are declared: stageNames, then tipTexts, then initialized. Final fixes only the
 * array reference, so any code can still overwrite the elements, and every reader would see the
 * change.
 */
package unnamed;

public interface GameData {

    /**
     * Each of the four threshold tables is jagged: row k holds k+1 values, so the rows have one,
     * two and three entries, and reading past a row's length throws
     * ArrayIndexOutOfBoundsException. In thresholdsA, thresholdsB and thresholdsD the values rise
     * along each row, for example 170, 205, 240; in thresholdsC they fall, for example 60, 45, 30.
     */
    short[][] thresholdsA = {{170}, {170, 195}, {180, 195, 210}};
    short[][] thresholdsB = {{207}, {185, 240}, {170, 205, 240}};
    short[][] thresholdsC = {{43}, {60, 35}, {60, 45, 30}};
    short[][] thresholdsD = {{207}, {170, 240}, {170, 205, 240}};

    /**
     * These eight bytes are the standard PNG file signature written as signed Java bytes, so 137
     * (0x89) is stored as -119, which is 137 - 256.
     */
    byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};

    /**
     * Holds the seven names returned by initStageNames, so valid indexes run from 0 to 6.
     */
    String[] stageNames = initStageNames();

    /**
     * Both rows are identical and ascend over seven entries, the same count as stageNames, so an
     * index from 0 to 6 stays in range on either row while index 7 overflows.
     */
    int[][] expThresholds = {
            {100, 220, 400, 550, 700, 900, 1100},
            {100, 220, 400, 550, 700, 900, 1100}
    };

    /**
     * Holds the seven hint strings built by initTipTexts.
     */
    String[] tipTexts = initTipTexts();

    /**
     * Declaring this field makes initNotes run once during interface initialization; once that
     * initialization finishes, the field is always true.
     */
    boolean initialized = initNotes();

    /**
     * Builds a new array on every call and returns the seven-entry realm array, which stageNames
     * then keeps.
     */
    static String[] initStageNames() {
        String[] statusNames = new String[11];
        statusNames[0] = "Cường Tráng";
        statusNames[1] = "Sức Sống";
        statusNames[2] = "Dũng Mãnh";
        statusNames[3] = "Trở Về Ma";
        statusNames[4] = "Sống Lại";
        statusNames[5] = "Kích Ngất";
        statusNames[6] = "Mãnh Độc";
        statusNames[7] = "Xuyên Thứ";
        statusNames[8] = "Suy Yếu";
        statusNames[9] = "Thần Lực";
        statusNames[10] = "Ko";

        String[] realmNames = new String[7];
        realmNames[0] = "Trúc Cơ Kỳ";
        realmNames[1] = "Tích Cốc Kỳ";
        realmNames[2] = "Kim Đan Kỳ";
        realmNames[3] = "Vàng Anh Kỳ";
        realmNames[4] = "Phân Thần Kỳ";
        realmNames[5] = "Độ Kiếp Kỳ";
        realmNames[6] = "Đại Thừa Kỳ";

        return realmNames;
    }

    /**
     * Returns a fresh seven-element array literal, so index 6 is the last valid tip.
     */
    static String[] initTipTexts() {
        String[] storyTexts = new String[4];
        storyTexts[0] = "Trước Đây Thật Lâu Ni Tư Đại Lục Từ Bốn Cái Đảo Tạo Thành.";
        storyTexts[1] = "Trên Đảo Bộ Lạc Chia Ra Cung Phụng Bọn Họ Bảo Vệ Tinh Linh.";
        storyTexts[2] = "Mọi Người Cùng Động Vật Hài Hòa Sống Chung, Một Mảnh Phồn Vinh Cảnh Tượng.";
        storyTexts[3] = "Một Thiên Hỏa Sơn Đột Nhiên Bộc Phát, Chuyện Xưa Như Vậy Bắt Đầu.";

        String[] feeNotes = new String[2];
        feeNotes[0] = "Quan Tạp Thu Lệ Phí Trước";
        feeNotes[1] = "Nhưng Miễn Phí Sử Dụng";

        return new String[]{
                "Tắt Âm Nhạc Trò Chơi Sẽ Nhanh Hơn",
                "Kỹ Năng Đích Cấp Bậc Càng Cao, Công Kích Tổn Thương Cũng Liền Càng Cao, Bị Động Kỹ Năng Đích Xúc Phát Có Thể Để Cho Ngươi Ở Đây Vòng Chiến Thoải Mái Hơn.",
                "Kích Hoạt Kỹ Năng Là Căn Cứ Nhân Vật Cấp Bậc Cùng Tu Chân Kỳ Để Phán Đoán Đích, Cấp Bậc, Tu Chân Kỳ Càng Cao, Có Thể Sử Dụng Kỹ Năng Thì Càng Nhiều. Hồn Lượng Hơn Thiểu Ảnh Hưởng Tu Chân Kỳ Đích Cấp Bậc.",
                "Thuốc Có Thể Tùy Thời Ở Đạo Cụ Mua Giữa, Thuốc Nhiều Nhất Mỗi Loại Chỉ Có Thể Có Chín, Vòng Chiến Cũng Có Thể Mua Thuốc.",
                "Bội Đái Đồ Trang Sức Thăng Cấp Ắt Không Thể Thiếu Trang Bị, Có Thể Giảm Bớt Ngươi Rất Nhiều Phiền Toái.",
                "Cầm Có Đặc Định Thuộc Tính Đích Trách, Trang Bị Đặc Định Phòng Ngự Đích Trang Bị Có Thể Giảm Bớt Đối Với Ngươi Đích Tổn Thương.",
                "Đánh Bại Địch Nhân Có Thể Hấp Thu Nhất Định Hồn Lượng, Hồn Lượng Đạt Tới Số Lượng Nhất Định Có Thể Đề Cao Tu Chân Kỳ Đích Cấp Bậc."
        };
    }

    // The local tables are built but never used; only the completion flag is kept.
    static boolean initNotes() {
        String[] notes = new String[8];
        notes[0] = "";
        notes[1] = "Tuyết Nhi Cùng Lạnh Lùng Đích Số Mạng Rốt Cuộc Thì Như Thế Nào Đây, Bọn Họ Tình Yêu Hay Không Còn Có Thể Kéo Dài, Để Cho Chúng Ta Lau Mắt Mà Đợi Phía Sau Kịch Tình Đem Đặc Sắc Hơn. Hơn Nữa Tặng 1000 Tiền. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";
        notes[2] = "Không Cần Liều Mạng Đánh Trách Là Có Thể Lấy Được Một Khoản Không Nhỏ Đích Tài Phú, Siêu Cấp Đồ Trang Sức Chức Năng Cường Đại Muốn Mua Liền Mua. Lập Tức Đạt Được 8000 Tiền. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 1 Vàng, Không Ngậm Thông Tin Phí.";
        notes[3] = "Cực Kỳ Trị Giá Đích Tiền Lễ Túi, Có Thể Đạt Được Phong Phú Lời, Lập Tức Đạt Được 20000 Tiền. Chỉ Cần Tin Tức Phí 4 Vàng, Cần Gởi 2 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";
        notes[4] = "Mua Sau Khi Thành Công Cấp Bậc Lập Tức Tăng Lên 5 Cấp, Thật To Tiết Kiệm Được Liễu Ngươi Thăng Cấp Đích Thời Gian. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";
        notes[5] = "Không Trở Ngại Ngại Đích Trò Chơi Để Cho Ngươi Muốn Đi Đâu Đi Ngay Kia, Tốc Độ Di Chuyển Đề Cao Thật Lớn, Lập Tức Mua Ngự Kiếm Phi Hành, Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";
        notes[6] = "Mua Tại Chỗ Sống Lại Sau, Trạng Thái Toàn Mãn Hơn Nữa Toàn Thể Cấp Bậc Đề Cao 3 Cấp. Cũng Đạt Được 1000 Tiền. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";
        notes[7] = "Mua Sau Khi Thành Công Lập Tức Giết Chết Trước Mặt Chiến Đấu Địch Nhân, Cũng Đạt Được 1000 Tiền. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí.";

        String[] offerNames = new String[4];
        offerNames[0] = "Mua Tiền";
        offerNames[1] = "Tiền Lễ Túi";
        offerNames[2] = "Nhanh Chóng Thăng Cấp";
        offerNames[3] = "Ngự Kiếm Phi Hành";

        String[] suitNotes = new String[2];
        suitNotes[0] = "Muốn Dễ Dàng Đánh Trách Bắt Sủng Vật? Lập Tức Mua Thợ Săn Sáo Trang 2 Món Bộ, Bắt Tỷ Lệ Thành Công +20%, Thay Đổi Quần Áo Sau Vẫn Hữu Hiệu! Thuộc Tính Mạnh Hơn, Chiến Đấu Thoải Mái Hơn, Bắt Cưng Chìu Thoải Mái Không Ngừng. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí. Mua Trước Xin Chú Ý Túi Đeo Lưng Dung Lượng.";
        suitNotes[1] = "Cuối Cùng Sáo Trang Lửa Nóng Phát Bán! Này Sáo Trang Vì Thạch Khí Thời Đại Đích Cuối Cùng Trang Bị, Bắt Tỷ Lệ Thành Công +40%, Thay Đổi Quần Áo Sau Vẫn Hữu Hiệu! Thuộc Tính Mạnh Hơn, Chiến Đấu Thoải Mái Hơn, Bắt Cưng Chìu Thoải Mái Không Ngừng. Chỉ Cần Tin Tức Phí 2 Vàng, Cần Gởi 1 Con Tin Nhắn, Mỗi Con 2 Vàng, Không Ngậm Thông Tin Phí. Mua Trước Xin Chú Ý Túi Đeo Lưng Dung Lượng.";

        String[] suitNames = new String[3];
        suitNames[0] = "";
        suitNames[1] = "Thợ Săn Sáo Trang";
        suitNames[2] = "Cuối Cùng Sáo Trang";

        short[] noteCodes = {16, 19, 22, 23, 24, 27, 30, 31};
        // Returns true unconditionally; if building the arrays threw instead, interface
        // initialization would fail with ExceptionInInitializerError.
        return true;
    }
}
