INSERT INTO SETS (ID, NAME, WORD, SQE, ISCHECKED) VALUES ('6f1c2a3e-1b7d-4c55-9a0e-3f2d8e4b7a01', 'Fruit', '蘋果 apple<#sp>香蕉 banana<#sp>葡萄 grape<#sp>西瓜 watermelon', 1, 1);
INSERT INTO SETS (ID, NAME, WORD, SQE, ISCHECKED) VALUES ('0b9e7d54-2c1a-4f3b-8e6d-5a4c3b2a1f02', 'Colours', '紅色 red<#sp>藍色 blue<#sp>綠色 green<#sp>黃色 yellow', 2, 0);
INSERT INTO SETS (ID, NAME, WORD, SQE, ISCHECKED) VALUES ('c3d2e1f0-4a5b-4c6d-9e7f-8a9b0c1d2e03', 'Greetings', '你好 hello<#sp>謝謝 thank you<#sp>再見 goodbye', 3, 1);
