-- 用户数据库 (R.raw.child_)
CREATE TABLE config(code INTEGER, str TEXT);
CREATE TABLE bting_listen(id INTEGER, file_id INTEGER, class_id INTEGER, class_name TEXT);
CREATE TABLE bting_download2(id INTEGER, class_id INTEGER, create_time TEXT, file_id INTEGER, file_name TEXT, file_link TEXT,
  status INTEGER, file_size INTEGER);
CREATE TABLE bting_favour(id INTEGER, class_id INTEGER, class_name TEXT, class_b TEXT, visit_times INTEGER, recommend_idx REAL,
  class_pic TEXT, create_time TEXT);

INSERT INTO config VALUES(1,'Baby&&-1&&-1&&0&&-1');
INSERT INTO config VALUES(2,'');
INSERT INTO config VALUES(11,'[{"Volume":7,"for":"1","lx":"0"}]');
