-- 故事目录数据库 (R.raw.child)
CREATE TABLE bt_file(class_id INTEGER, class_a TEXT, class_b TEXT, class_name TEXT, recommend_idx REAL, class_pic TEXT,
  visit_times INTEGER, review_times INTEGER, class_desc TEXT, class_keyword TEXT);
CREATE TABLE bt_file_list(file_id INTEGER, file_name TEXT, class_id INTEGER, file_desc TEXT, file_link TEXT, create_time TEXT,
  visit_times INTEGER, review_times INTEGER, product_price INTEGER, file_size INTEGER, recommend_idx REAL);
CREATE TABLE bt_listen(id INTEGER PRIMARY KEY, class_id INTEGER, file_id INTEGER, file_name TEXT, next_file_name TEXT);
CREATE TABLE bt_favour(id INTEGER PRIMARY KEY, class_id INTEGER);
CREATE TABLE bt_book(file_id INTEGER, file_name TEXT, file_link TEXT, class_id INTEGER);
CREATE TABLE listenRecord(row1 INTEGER, row2 TEXT, row3 TEXT, row4 TEXT, row5 TEXT);
CREATE VIEW bt_file_list2 as select * from bt_file_list where file_id in (select max(file_id) from bt_file_list group by class_id);
CREATE VIEW bt_file2 as select a.*,b.file_id,b.file_name,b.create_time,b.file_link,b.product_price from bt_file a,bt_file_list2 b where a.class_id=b.class_id;

INSERT INTO bt_file VALUES(1,'安徒生','童话','丑小鸭',4.5,'c1.jpg',320,12,'一只小鸭子长大变成白天鹅的故事。','童话,睡前');
INSERT INTO bt_file VALUES(2,'格林兄弟','童话','白雪公主',4,'c2.jpg',280,9,'善良的公主和七个小矮人。','童话,公主');
INSERT INTO bt_file VALUES(3,'伊索','寓言','伊索寓言',3.5,'c3.jpg',210,7,'短小的寓言，讲做人的道理。','寓言');
INSERT INTO bt_file VALUES(4,'佚名','儿歌','经典儿歌',5,'c4.jpg',450,20,'孩子们最爱唱的儿歌。','儿歌');
INSERT INTO bt_file VALUES(5,'佚名','成语','成语故事',3,'c5.jpg',150,4,'每个成语背后的小故事。','成语');
INSERT INTO bt_file VALUES(6,'佚名','国学','唐诗三百首',4,'c6.jpg',190,6,'朗朗上口的古诗。','国学,古诗');
INSERT INTO bt_file VALUES(7,'佚名','科普','十万个为什么',4.5,'c7.jpg',240,8,'回答孩子的各种为什么。','科普');
INSERT INTO bt_file VALUES(8,'佚名','英语','少儿英语',3.5,'c8.jpg',130,3,'简单有趣的英语小故事。','英语,睡前');

INSERT INTO bt_file_list VALUES(1,'丑小鸭出生',1,'鸭妈妈孵出了一只特别的小鸭子。','story/1.mp3','2015-03-01 10:00:00',50,2,0,1048576,4);
INSERT INTO bt_file_list VALUES(2,'丑小鸭离家',1,'小鸭子离开了农场。','story/2.mp3','2015-03-02 10:00:00',40,1,0,1153433,4);
INSERT INTO bt_file_list VALUES(3,'冬天来了',1,'','story/3.mp3','2015-03-03 10:00:00',30,1,0,998244,4);
INSERT INTO bt_file_list VALUES(4,'变成天鹅',1,'','story/4.mp3','2015-03-04 10:00:00',60,3,5,1258291,5);
INSERT INTO bt_file_list VALUES(5,'魔镜',2,'王后问魔镜谁最美丽。','story/5.mp3','2015-04-01 09:00:00',45,2,0,1048576,4);
INSERT INTO bt_file_list VALUES(6,'七个小矮人',2,'','story/6.mp3','2015-04-02 09:00:00',38,1,0,1048576,4);
INSERT INTO bt_file_list VALUES(7,'毒苹果',2,'','story/7.mp3','2015-04-03 09:00:00',33,1,5,1048576,4);
INSERT INTO bt_file_list VALUES(8,'龟兔赛跑',3,'','story/8.mp3','2015-05-01 08:00:00',70,4,0,786432,4);
INSERT INTO bt_file_list VALUES(9,'狼来了',3,'放羊的孩子说了谎。','story/9.mp3','2015-05-02 08:00:00',65,3,0,786432,3);
INSERT INTO bt_file_list VALUES(10,'狐狸和葡萄',3,'','story/10.mp3','2015-05-03 08:00:00',40,2,0,786432,3);
INSERT INTO bt_file_list VALUES(11,'小星星',4,'','story/11.mp3','2015-06-01 08:00:00',90,5,0,524288,5);
INSERT INTO bt_file_list VALUES(12,'两只老虎',4,'','story/12.mp3','2015-06-02 08:00:00',85,5,0,524288,5);
INSERT INTO bt_file_list VALUES(13,'守株待兔',5,'','story/13.mp3','2015-07-01 08:00:00',20,1,0,655360,3);
INSERT INTO bt_file_list VALUES(14,'画蛇添足',5,'','story/14.mp3','2015-07-02 08:00:00',18,1,5,655360,3);
INSERT INTO bt_file_list VALUES(15,'静夜思',6,'','story/15.mp3','2015-08-01 08:00:00',35,2,0,262144,4);
INSERT INTO bt_file_list VALUES(16,'春晓',6,'','story/16.mp3','2015-08-02 08:00:00',30,2,0,262144,4);
INSERT INTO bt_file_list VALUES(17,'天为什么是蓝的',7,'','story/17.mp3','2015-09-01 08:00:00',25,1,0,917504,4);
INSERT INTO bt_file_list VALUES(18,'鸟为什么会飞',7,'','story/18.mp3','2015-09-02 08:00:00',22,1,0,917504,4);
INSERT INTO bt_file_list VALUES(19,'Hello',8,'','story/19.mp3','2015-10-01 08:00:00',15,1,0,393216,3);
INSERT INTO bt_file_list VALUES(20,'Good Night',8,'','story/20.mp3','2015-10-02 08:00:00',12,1,5,393216,3);

INSERT INTO bt_book VALUES(1,'小星星','book1.mp3',4);
INSERT INTO bt_book VALUES(2,'两只老虎','book2.mp3',4);
INSERT INTO bt_book VALUES(3,'数鸭子','book3.mp3',4);
