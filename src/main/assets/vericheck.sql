-- The application database, created empty at the first start. The exam body's data fills it.
CREATE TABLE state (Id TEXT PRIMARY KEY, State TEXT);
CREATE TABLE CustodianPoint (ID TEXT PRIMARY KEY, Name TEXT, stateId TEXT);
CREATE TABLE Centre (Id TEXT PRIMARY KEY, Center TEXT, CentreCode TEXT, CustodianPointId TEXT);
CREATE TABLE subjects (SubjectCode TEXT PRIMARY KEY, Subject TEXT);
CREATE TABLE Paper (PaperCode TEXT, PaperName TEXT, PaperType TEXT, SubjectCode TEXT);
CREATE TABLE Candidates (Id TEXT PRIMARY KEY, Candid TEXT, Name TEXT, ExamNum TEXT, Gender TEXT, Dob TEXT,
    CentreID INTEGER, Subject1 TEXT, Subject2 TEXT, Subject3 TEXT, Subject4 TEXT, Subject5 TEXT, Subject6 TEXT,
    Subject7 TEXT, Subject8 TEXT, Subject9 TEXT, Passport TEXT, LeftfingerPrint BLOB, RightfingerPrint BLOB);
CREATE TABLE offence (code TEXT PRIMARY KEY, name TEXT);
CREATE TABLE Settings (CountryID INTEGER, ExamType INTEGER, ExamYear INTEGER);
CREATE TABLE AttendanceRecord (Id INTEGER PRIMARY KEY, PaperCode TEXT, SubjectCode TEXT, ExamNo TEXT, CandidateName TEXT,
    ExamYear TEXT, DateTime TEXT, CountryId TEXT, ExamType TEXT, SynchStatus INTEGER, SynchDate TEXT);
CREATE TABLE MalpracticeRecord (Id INTEGER PRIMARY KEY, ExamNo TEXT, CandidateName TEXT, SubjectCode TEXT, PaperCode TEXT,
    ExamYear TEXT, OffenceCode TEXT, OffenceDetails TEXT, DateTime TEXT, CountryId TEXT, ExamType TEXT,
    SynchStatus INTEGER, SynchDate TEXT);
CREATE TABLE MalpracticeImages (Id INTEGER PRIMARY KEY, MalpracticeId INTEGER, Filename TEXT, SynchStatus INTEGER, SynchDate TEXT);
CREATE TABLE LastSynchDate (SyncDate TEXT);
INSERT INTO LastSynchDate (SyncDate) VALUES ('');
CREATE TABLE DeviceTracker (DeviceId TEXT, IsDbAvail INTEGER, IsAppInstalled INTEGER, AppInstalledDate TEXT,
    DbAvailDate TEXT, Client TEXT, Version TEXT, SerialNumber TEXT, DbVersion TEXT);
INSERT INTO DeviceTracker (DeviceId, IsDbAvail, IsAppInstalled, AppInstalledDate, DbAvailDate, Client, Version, SerialNumber, DbVersion)
    VALUES ('', 1, 1, '', '', '', '', '', '0.0.0.1');
